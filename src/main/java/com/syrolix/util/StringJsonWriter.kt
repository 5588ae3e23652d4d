/*
 * Collects written JSON in memory as UTF-8 text.
 */
package com.syrolix.util

import java.io.ByteArrayOutputStream

open class StringJsonWriter(private val buffer: ByteArrayOutputStream = ByteArrayOutputStream())
    : StreamingJsonWriter(buffer) {
    val string: String get() {
        // Closing flushes the generator's output into buffer first.
        close()
        return buffer.toString(Charsets.UTF_8)
    }
}
