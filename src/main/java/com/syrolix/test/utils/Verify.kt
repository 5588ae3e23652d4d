/*
 * Chained test assertions: each has call checks a projection of actual against a Hamcrest matcher
 * and returns this.
 */
package com.syrolix.test.utils

import org.hamcrest.CoreMatchers
import org.hamcrest.Matcher
import org.junit.Assert

class Verify<T>(val actual: T?) {
    fun<V> has(response: (T) -> V, expectation: V): Verify<T> {
        return has(response, CoreMatchers.equalTo(expectation))
    }

    fun<V> has(response: (T) -> V, expectation: Matcher<V>): Verify<T> {
        // When actual is null, response is skipped and null is matched instead.
        Assert.assertThat(actual?.let(response), expectation)
        return this
    }

    fun satisfies(expectation: Matcher<T>): Verify<T> = has({ it }, expectation)
}
