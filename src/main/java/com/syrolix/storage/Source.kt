/*
 * Loads records from a location and exposes later changes as an Observable. Base resolves the
 * location to its direct children and reads each existing, readable resource into a list of
 * records. The lists are kept in a map keyed by file name, or by URI for resources that are not
 * files, and the map is built lazily on first use. loadAll flattens that map. watch passes the
 * location, the reader and the same mutable map to the Watcher on its first call and returns that
 * observable afterwards.
 */
package com.syrolix.storage

import org.slf4j.LoggerFactory
import org.springframework.core.io.Resource
import org.springframework.core.io.support.PathMatchingResourcePatternResolver

interface Source<T> {
    fun loadAll(): Iterable<T>
    fun watch(): Observable<T>

    open class Base<T: Record>(
        private val location: String?,
        private val reader: Reader<out T>,
        private val watcher: Watcher<T>
    ) : Source<T> {
        private val log = LoggerFactory.getLogger(Source.Base::class.java)
        private val resourceLoader = PathMatchingResourcePatternResolver()

        private val recordsByFileName by lazy { loadAllByFileName() }

        override fun loadAll(): Iterable<T> {
            return recordsByFileName.values.flatten()
        }

        private val observable by lazy {
            // A null location becomes an empty string. Reading recordsByFileName here forces the
            // initial load first.
            watcher.watch(location ?: "", reader, recordsByFileName)
        }

        private val resources: Iterable<Resource>
            get() {
                if (location != null) {
                    val prefix = if (location.startsWith("classpath:")) "" else "file:"
                    val locationPattern = "$prefix$location/*"
                    return resourceLoader.getResources(locationPattern).asIterable()
                }
                return listOf()
            }

        // If two resources share a key, associateBy keeps the last one.
        private fun loadAllByFileName() = resources.asSequence()
            .filter { resource -> resource.exists() }
            .filter { resource -> resource.isReadable }
            // name of child file when resource is Files, uris otherwise (i.e. from within a Jar)
            .associateBy { resource -> if (resource.isFile) resource.file.name else resource.uri.toString() }
            .mapValues { resource -> resource.value.inputStream }
            .mapValues { input -> reader.read(input.value) }
            .toMutableMap()
            .also {
                // Logs each key with its record ids joined by commas.
                it.forEach { fileName, records ->
                    log.info("Initialising sources at $fileName: ${records.joinToString(",") { entry -> entry.id() }}")
                }
            }

        override fun watch() : Observable<T> {
            return observable
        }
    }
}
