/*
 * Tests Verify's chained checks of a value's properties and matchers, including a null value.
 */
package com.syrolix.test.utils

import org.hamcrest.CoreMatchers.equalTo
import org.hamcrest.CoreMatchers.nullValue
import org.hamcrest.CoreMatchers.startsWith
import org.junit.Assert.assertThrows
import org.junit.Test

class VerifyTest {
    @Test
    fun chainsAssertions() {
        Verify("abc").has({ it.length }, 3).has({ it.uppercase() }, equalTo("ABC")).satisfies(startsWith("a"))
        // A failing matcher anywhere in the chain throws AssertionError.
        assertThrows(AssertionError::class.java) { Verify("abc").has({ it.length }, 3).satisfies(equalTo("abd")) }
    }

    @Test
    fun checksNullActualAgainstMatcher() {
        // With a null value, the property function is not applied and the property counts as null,
        // so nullValue() matches.
        Verify<String>(null).has({ it.length }, nullValue()).satisfies(nullValue(String::class.java))
        assertThrows(AssertionError::class.java) { Verify<String>(null).has({ it.length }, 3) }
    }
}
