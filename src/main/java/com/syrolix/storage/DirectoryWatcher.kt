/*
 * Turns a readable directory into an Observable of file-system events. watch checks the path,
 * registers it with a new watch service for create, modify and delete events, and starts a daemon
 * thread. That thread repeatedly drains the key's pending events and hands each one to the
 * listeners registered for its kind through onCreate, onModify or onDelete. Listeners can be added
 * after the thread has started. An event whose kind has no listener yet is dropped.
 */
package com.syrolix.storage

import com.sun.nio.file.SensitivityWatchEventModifier
import org.apache.commons.logging.Log
import org.apache.commons.logging.LogFactory
import org.springframework.stereotype.Component
import java.nio.file.FileSystems
import java.nio.file.Path
import java.nio.file.StandardWatchEventKinds
import java.nio.file.WatchEvent
import java.nio.file.WatchKey
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

@Component
class DirectoryWatcher {

    companion object {
        val log: Log = LogFactory.getLog(DirectoryWatcher::class.java)
    }

    private val observations = arrayOf(
        StandardWatchEventKinds.ENTRY_CREATE,
        StandardWatchEventKinds.ENTRY_MODIFY,
        StandardWatchEventKinds.ENTRY_DELETE)
    /**
     * HIGH comes from the JDK-specific com.sun.nio.file package and asks watch services that poll
     * to check more often.
     */
    private val modifiers = arrayOf(SensitivityWatchEventModifier.HIGH)

    /**
     * Returns null rather than throwing when the path is unusable. Each successful call opens its
     * own watch service and thread.
     */
    fun watch(path: Path): Observable<WatchEvent<Path>>? {
        if(!isValid(path)) {
            return null
        }
        val watch = FileSystems.getDefault().newWatchService()
        val key = path.register(watch, observations, *modifiers)
        val obs = ObservableImpl(key)
        obs.start()
        log.info("Directory watcher started at: $path")
        return obs
    }

    private fun isValid(path: Path): Boolean {
        val file = path.toFile()
        // All three checks must pass, so a regular file fails on isDirectory.
        return file.exists() && file.isDirectory && file.canRead()
    }

    private class ObservableImpl(private val key: WatchKey) : Thread(), Observable<WatchEvent<Path>> {

        /**
         * Keyed by event kind. A kind with no entry yields null in run, so its events are skipped.
         */
        private val listenersByEventKind: ConcurrentHashMap<WatchEvent.Kind<Path>, MutableList<(WatchEvent<Path>) -> Unit>> = ConcurrentHashMap()

        init {
            // A daemon thread, so this endless loop does not keep the JVM running.
            isDaemon = true
        }

        override fun run() {
            while (true) {
                // Type arguments are erased, so filterIsInstance checks only for WatchEvent. An
                // OVERFLOW event finds no listener list and is passed over.
                key.pollEvents()
                    .asSequence()
                    .filterIsInstance<WatchEvent<Path>>()
                    .forEach { event ->
                    listenersByEventKind[event.kind()]?.forEach { listener ->
                        listener(event)
                    }
                }
            }
        }

        private fun addListener(kind: WatchEvent.Kind<Path>, listener: (WatchEvent<Path>) -> Unit) {
            // A concurrent map and copy-on-write lists, as the thread may read them while a
            // listener is added.
            listenersByEventKind.getOrPut(kind, { CopyOnWriteArrayList() }).add(listener)
        }

        override fun onCreate(listener: (WatchEvent<Path>) -> Unit) {
            addListener(StandardWatchEventKinds.ENTRY_CREATE, listener)
        }

        override fun onModify(listener: (WatchEvent<Path>) -> Unit) {
            addListener(StandardWatchEventKinds.ENTRY_MODIFY, listener)
        }

        override fun onDelete(listener: (WatchEvent<Path>) -> Unit) {
            addListener(StandardWatchEventKinds.ENTRY_DELETE, listener)
        }
    }
}
