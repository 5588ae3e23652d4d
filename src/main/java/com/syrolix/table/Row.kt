/*
 * Declares a row whose values are looked up by a relation path.
 */
package com.syrolix.table

interface Row<T, R> {
    fun values( path: List<R>): Iterable<T>
}
