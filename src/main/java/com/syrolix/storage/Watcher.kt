/*
 * Turns file changes in a directory into notifications about the records each file holds. watch
 * returns an ObservableImpl when the location is a directory, and otherwise an observable that
 * ignores its listeners. ObservableImpl subscribes to DirectoryWatcher events when it is built. A
 * create or modify event rereads the file through the reader, stores its records by file name and
 * passes each record to the create listeners. A delete event removes the stored records and passes
 * them to the delete listeners.
 */
package com.syrolix.storage

import java.io.File
import java.io.FileInputStream
import java.nio.file.Path
import java.nio.file.WatchEvent
import org.apache.commons.logging.Log
import org.apache.commons.logging.LogFactory
import org.springframework.stereotype.Component

@Component
class Watcher<T>(private val dirWatcher: DirectoryWatcher) {
    private inner class ObservableImpl(private val target: File, private val reader: Reader<out T>, private val recordsByFileName: MutableMap<String, Iterable<T>>): Observable<T> {

        /**
         * If this is null, init subscribes to nothing, so no listener is ever called.
         */
        private val observe: Observable<WatchEvent<Path>>? = dirWatcher.watch(target.toPath())

        private val createListeners: MutableList<(T) -> Unit> = mutableListOf()
        private val deleteListeners: MutableList<(T) -> Unit> = mutableListOf()

        init {
            observe?.let { observable ->
                observable.onCreate { propagate( it ) }
                observable.onModify { propagate( it ) }
                observable.onDelete { delete( it ) }
            }
        }

        /**
         * Only the event's file name is kept and joined to target, so a context of "a.csv" is read
         * from target/a.csv.
         */
        private fun respondToEvent(event: WatchEvent<Path>, callback: (File, String) -> Unit) {
            val path = event.context()
            val file = path.toFile()
            val fileName = file.name
            val targetFile = File(target, fileName)
            callback(targetFile, fileName)
        }

        private fun propagate(event: WatchEvent<Path>) {
            respondToEvent(event) { file, fileName ->
                // A file that cannot be read (a directory, gone already, or half written) is
                // skipped, so the watcher thread lives on for later events.
                val records = try {
                    reader.read(FileInputStream(file))
                } catch (e: Exception) {
                    log.warn("Entry not read at ${file.path}", e)
                    return@respondToEvent
                }
                // A modify event replaces the earlier records without notifying delete listeners,
                // and every record just read, changed or not, goes to the create listeners.
                recordsByFileName[fileName] = records
                log.info("Entry added or modified at ${file.path}")
                records.forEach { eachChange(it, createListeners) }
            }
        }

        private fun delete(event: WatchEvent<Path>) {
            respondToEvent(event) { file, fileName ->
                val records = recordsByFileName.remove(fileName)
                log.info("Existing entry removed at ${file.path}")
                records?.forEach { eachChange(it, deleteListeners) }
            }
        }

        override fun onCreate(listener: (T) -> Unit) {
            createListeners.add(listener)
        }

        /**
         * Modify listeners share the create list, so they also hear create events.
         */
        override fun onModify(listener: (T) -> Unit) {
            createListeners.add(listener)
        }

        override fun onDelete(listener: (T) -> Unit) {
            deleteListeners.add(listener)
        }
    }

    /**
     * The map is written from the watcher's callbacks, so a map passed in here shows the current
     * records per file name.
     */
    fun watch(location: String, reader: Reader<out T>, recordsByFileName: MutableMap<String, Iterable<T>> = HashMap()): Observable<T> {
        val target = File(location)
        return if(target.isDirectory) ObservableImpl(target, reader, recordsByFileName)
        else object : Observable<T> {
            override fun onCreate(listener: (T) -> Unit) {}
            override fun onModify(listener: (T) -> Unit) {}
            override fun onDelete(listener: (T) -> Unit) {}
        }
    }

    /**
     * Listeners run in registration order, and propagate catches nothing around this call. A
     * throwing listener therefore stops the remaining listeners and records for that event.
     */
    private fun eachChange(record: T, listeners: Iterable<(T) -> Unit>) {
        log.info(record)
        listeners.forEach { it(record) }
    }

    companion object {
        /**
         * One logger is shared by every Watcher instance.
         */
        val log: Log = LogFactory.getLog(Watcher::class.java)
    }
}
