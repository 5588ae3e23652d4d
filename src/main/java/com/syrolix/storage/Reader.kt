package com.syrolix.storage

import java.io.InputStream

/**
 * Turns the content of one file into the records it holds; the caller supplies the format.
 */
interface Reader<T> {
    /**
     * Gives every record found in input, in the order the format yields them.
     */
    fun read(input: InputStream): Iterable<T>
}
