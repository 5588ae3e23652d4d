/*
 * Tests JsonComparator on text in JSON or YAML and on parsed JsonNode trees.
 */
package com.syrolix.util

import com.syrolix.config.BaseConfigManager
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class JsonComparatorTest {
    @Test
    fun equalsYamlAgainstJsonIgnoringOrder() {
        // YAML and JSON text compare by content, ignoring key order and array order.
        assertTrue(JsonComparator.equal("""{"a": 1, "b": [{"c": 2}, 3]}""", "b: [3, {c: 2}]\na: 1"))
    }

    @Test
    fun tellsDifferencesApart() {
        val mapper = BaseConfigManager.mapper
        // Arrays compare as sets of elements: [1, 1, 2] equals [2, 1].
        assertTrue(JsonComparator.equal(mapper.readTree("[1, 1, 2]"), mapper.readTree("[2, 1]")))
        // Number 1 and string "1" differ, so value types are compared too.
        assertFalse(JsonComparator.equal("""{"a": 1}""", """{"a": "1"}"""))
        assertFalse(JsonComparator.equal("""{"a": 1}""", """{"a": 1, "b": 1}"""))
        assertFalse(JsonComparator.equal("""{"a": {"b": 1}}""", """{"a": {"b": 2}}"""))
        assertFalse(JsonComparator.equal("[1]", """{"a": 1}"""))
    }
}
