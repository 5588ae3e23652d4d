/*
 * Tests JsonWriter and its variants: streaming to an OutputStream, building a tree, and building a
 * string. The tests cover plain fields and how RDF nodes and each kind of literal are written.
 */
package com.syrolix.util

import org.apache.jena.datatypes.xsd.XSDDatatype
import org.apache.jena.rdf.model.ResourceFactory
import org.junit.Assert.assertEquals
import org.junit.Test
import java.io.ByteArrayOutputStream

class JsonWriterTest {
    private fun typed(lex: String, type: XSDDatatype) = ResourceFactory.createTypedLiteral(lex, type)

    @Test
    fun writesFieldsAndNodes() {
        val out = ByteArrayOutputStream()
        val blank = ResourceFactory.createResource()
        JsonWriter.toStream(out).apply {
            writeStartObject()
            writeStringField("s", "x")
            // The third argument is the text that appears in the output: "2.0", not "2".
            writeNumberFiled("n", 2, "2.0")
            writeBooleanField("b", false)
            writeFieldName("r")
            // A resource becomes {"@id": uri}, and a blank node becomes "_:" followed by its
            // label.
            writeRDFNode(ResourceFactory.createResource("http://x/a"), false)
            writeFieldName("a")
            writeRDFNode(blank, false)
            writeEndObject()
            close()
        }
        // TreeJsonWriter collects the same calls into a JsonNode tree instead of text.
        val tree = TreeJsonWriter().apply { writeStartArray(); writeString("t"); writeEndArray() }.tree

        assertEquals("""{"s":"x","n":2.0,"b":false,"r":{"@id":"http://x/a"},"a":{"@id":"_:${blank.id.labelString}"}}""", out.toString())
        assertEquals("t", tree[0].textValue())
    }

    @Test
    fun writesEachKindOfLiteral() {
        // With the flag true, decimal "1.50" keeps its lexical form and a boolean becomes bare
        // true. A string that parses as JSON is embedded as JSON, and one that does not stays a
        // string.
        val nodes = listOf(
            typed("1.50", XSDDatatype.XSDdecimal),
            typed("true", XSDDatatype.XSDboolean),
            ResourceFactory.createStringLiteral("""{"a": [1]}"""),
            ResourceFactory.createStringLiteral("{not json"),
            typed("NaN", XSDDatatype.XSDdouble),
            typed("-INF", XSDDatatype.XSDdouble),
            typed("abc", XSDDatatype.XSDint))
        val lang = ResourceFactory.createLangLiteral("thé", "fr")
        val json = StringJsonWriter().apply {
            writeStartArray()
            nodes.forEach { writeRDFNode(it, true) }
            writeRDFNode(lang, true)
            writeRDFNode(lang, false)
            writeEndArray()
        }.string

        // The expected text has no entry for NaN or -INF. The ill-formed int "abc" is written as a
        // string. The language literal is an @value/@language object with the flag true and a bare
        // string with it false.
        assertEquals("""[1.50,true,{"a":[1]},"{not json","abc",{"@value":"thé","@language":"fr"},"thé"]""", json)
    }
}
