/*
 * Holds records from a Source in a map keyed by id. The map is filled once from loadAll at
 * construction. Listeners on the source's observable then keep it current: create and modify
 * events upsert a record, and delete events remove one by id. Subclasses can override these hooks.
 */
package com.syrolix.storage

import java.util.concurrent.ConcurrentHashMap

open class Store<out T : Record>(source: Source<out T>, private val recordsById: MutableMap<String, @UnsafeVariance T> = ConcurrentHashMap()) {

    init {
        source.loadAll().forEach { record ->
            recordsById[record.id()] = record
        }
        source.watch().also { observable ->
            observable.onCreate(this::insert)
            observable.onModify(this::update)
            observable.onDelete(this::delete)
        }
    }

    /**
     * Returns the live map rather than a copy, so later events show up in it.
     */
    open fun asMap(): Map<String, @UnsafeVariance T> {
        return recordsById
    }

    protected open fun upsert(record: @UnsafeVariance T) {
        val id: String = record.id()
        recordsById[id] = record
    }

    protected open fun insert(record: @UnsafeVariance T) {
        upsert(record)
    }

    protected open fun update(record: @UnsafeVariance T) {
        upsert(record)
    }

    protected open fun delete(record: @UnsafeVariance T) {
        recordsById.remove(record.id())
    }

}
