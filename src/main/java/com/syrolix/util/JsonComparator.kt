package com.syrolix.util

import com.syrolix.config.BaseConfigManager
import com.fasterxml.jackson.databind.JsonNode

/**
 * reads json objects in a rather pointless fashion to allow tests ignore
 * differences in whitespace and the order of fields
 *
 * the natural representation too the jackson libs for objects is a set of
 * nodes, and so the IO into them does not imply any ordering of fields and
 * that's why it offers no tools for checking wether two JSON strings are "equal"
 * which is equality mod ordering
 * but readign into a Set being cheeky at that point
 */
object JsonComparator {

    /**
     * Objects match when their key sets are equal and every value matches recursively, whatever
     * the field order.
     */
    fun equal(expected: JsonNode, actual: JsonNode): Boolean {
        if (expected.isObject && actual.isObject) {
            val expectdFields = expected.fieldNames().asSequence().toSet()
            if (expectdFields == actual.fieldNames().asSequence().toSet()) {
                expected.fields().forEach {
                    val e = it.value
                    val a = actual[it.key]
                    if (!equal(e, a)) return false
                }
                return true
            } else {
                return false // different keys
            }
        } else if (expected.isArray && actual.isArray) {
            // Arrays are compared as sets, so order and duplicates are ignored: [1,1,2] equals
            // [2,1].
            return actual.toSet() == expected.toSet()
        } else {
            // Scalars and mismatched node kinds fall back to JsonNode equality, so a number never
            // equals a string holding it.
            return expected == actual
        }
    }

    /**
     * Both strings are parsed with ymapper, so either input may also be YAML.
     */
    fun equal(expected: String, actual: String): Boolean {
        val e = BaseConfigManager.ymapper.readTree(expected)
        val a = BaseConfigManager.ymapper.readTree(actual)
        return equal(e, a)
    }

}
