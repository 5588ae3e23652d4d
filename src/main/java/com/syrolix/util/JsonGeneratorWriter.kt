/*
 * Implements JsonWriter by forwarding each token to a Jackson JsonGenerator, and maps Jena RDF
 * nodes to JSON-LD-like values. Resources become objects holding an @id, typed literals become
 * JSON numbers, booleans, strings or embedded JSON, and language strings become plain strings or
 * @value/@language objects. Callers must issue tokens in a valid order.
 */
package com.syrolix.util

import com.syrolix.config.BaseConfigManager
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import org.apache.jena.rdf.model.RDFNode
import org.apache.jena.vocabulary.RDF

open class JsonGeneratorWriter(val jg : JsonGenerator) : JsonWriter {
    val LANGUAGE_FIELD = "@language"
    val VALUE_FIELD = "@value"

    override fun writeString(s: String) {
        jg.writeString(s)
    }

    override fun writeRawString(s: String) {
        jg.writeRawValue(s)
    }

    override fun writeStartObject() {
        jg.writeStartObject()
    }

    override fun writeEndObject() {
        jg.writeEndObject()
    }

    override fun writeStartArray() {
        jg.writeStartArray()
    }

    override fun writeEndArray() {
        jg.writeEndArray()
    }

    override fun writeFieldName(key: String) {
        jg.writeFieldName(key)
    }

    override fun writeBoolean(b: Boolean) {
        jg.writeBoolean(b)
    }

    override fun writeNumber(n: Number, lex: String) {
        // Writes the lexical form rather than n, which keeps the literal's exact digits such as
        // 1.50.
        jg.writeNumber(lex)
    }

    override fun close() {
        jg.close()
    }

    override fun writeRDFNode(r: RDFNode, showLangTag: Boolean) {
        if (r.isURIResource || r.isAnon) {
            writeStartObject()
            // A blank node is written as its "_:" label.
            writeStringField("@id", r.asResource().run { uri ?: "_:${id.labelString}" })
            writeEndObject()
        } else if (r.isLiteral) {
            val l = r.asLiteral()
            val lex = l.lexicalForm
            // rdf:langString literals skip this branch and reach the language handling below.
            if (l.datatype != null && l.datatypeURI != RDF.langString.uri) {
                // JSON number, boolean or string
                val jv = try {
                    // If l.value throws, jv is null and the final else writes the lexical form as
                    // a string.
                    l.value
                } catch (e: Exception) {
                    null
                }
                if (jv is Number) {
                    // Lexical forms such as NaN, INF or -INF produce no output at all.
                    if (lex == "NaN" || lex.contains("INF")) {
                        // JSON does not allow NaN or Infinite
                        return
                    } else {
                        writeNumber(jv, lex)
                        return
                    }
                } else if (jv is Boolean) {
                    writeBoolean(jv)
                    return
                } else if (jv is String) {
                    // Only strings starting with a brace or bracket are parsed, so "[1,2]" is
                    // emitted as a raw array while "{bad" stays a quoted string.
                    val embedded = if (lex.startsWith("{") || lex.startsWith("[")) parseEmbeddedJson(lex) else null
                    if (embedded == null) {
                        writeString(lex)
                    } else {
                        writeRawString(embedded.toString())
                    }
                    return
                } else {
                    writeString(lex)
                    return
                }
            }
            // Non well-typed literal or language string
            val lang = l.language
            // Example: "chat"@fr with showLangTag gives {"@value":"chat","@language":"fr"}, and
            // without it just "chat".
            if (lang != null && !lang.isEmpty() && showLangTag) {
                writeStartObject()
                writeStringField(VALUE_FIELD, lex)
                writeStringField(LANGUAGE_FIELD, lang)
                writeEndObject()
            } else {
                writeString(lex)
            }
        }
    }

    private fun parseEmbeddedJson(lex: String): JsonNode? {
        val node = try {
            BaseConfigManager.mapper.readTree(lex)
        } catch (e: Exception) {
            null
        }
        // Parse failures and non-container nodes give null, so the caller writes a plain string.
        return if (node != null && node.isContainerNode) node else null
    }
}
