/*
 * Defines a token-level JSON writer, default helpers that write a field name and then its value,
 * and a factory for a streaming writer over an OutputStream.
 */
package com.syrolix.util

import org.apache.jena.rdf.model.RDFNode
import java.io.Closeable
import java.io.OutputStream

interface JsonWriter : Closeable {
    fun writeString(s: String)

    fun writeRawString(s: String)

    fun writeStartObject()

    fun writeEndObject()

    fun writeStartArray()

    fun writeEndArray()

    fun writeFieldName(key: String)

    /**
     * Implementations may write lex and ignore n, as JsonGeneratorWriter does.
     */
    fun writeNumber(n: Number, lex: String)

    fun writeBoolean(b: Boolean)

    fun writeRDFNode(r: RDFNode, showLangTag: Boolean)

    /**
     * Only valid inside an object, after writeStartObject.
     */
    fun writeStringField(key: String, s: String) {
        writeFieldName(key)
        writeString(s)
    }

    fun writeNumberFiled(key: String, n: Number, lex: String) {
        writeFieldName(key)
        writeNumber(n, lex)
    }

    fun writeBooleanField(key: String, b: Boolean) {
        writeFieldName(key)
        writeBoolean(b)
    }

    override fun close()

    companion object {
        fun toStream(out: OutputStream): JsonWriter = StreamingJsonWriter(out)
    }
}
