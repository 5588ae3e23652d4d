/*
 * Registers listeners for create, modify and delete notifications about values of type T.
 */
package com.syrolix.storage

interface Observable<T> {
    fun onCreate(listener: (T) -> Unit)
    fun onModify(listener: (T) -> Unit)
    fun onDelete(listener: (T) -> Unit)
}
