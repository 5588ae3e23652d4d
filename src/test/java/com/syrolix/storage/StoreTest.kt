/*
 * Tests Store over a Source.Base that reads "key=value" lines. The tests check the initial load,
 * tracking of later file changes through a Watcher bean and locations other than a plain
 * directory. One Spring context scanning com.syrolix is shared by all tests. It is closed once
 * after the class, so every store uses the same watcher.
 */
package com.syrolix.storage

import com.syrolix.table.Denormaliser
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.springframework.context.annotation.AnnotationConfigApplicationContext
import java.io.File
import java.io.InputStream
import java.util.concurrent.ConcurrentHashMap

class StoreTest {
    @get:Rule
    val tmp = TemporaryFolder()

    /** One "key=value" line of a file. */
    class Line(val text: String) : Record {
        // The id is the text before the first "=", so "a=2" replaces "a=1". A line without "="
        // uses its whole text as id.
        override fun id() = text.substringBefore("=")
    }

    object LineReader : Reader<Line> {
        /**
         * Blank lines are dropped, so a trailing newline adds no empty record.
         */
        override fun read(input: InputStream) = input.bufferedReader().use { it.readLines() }.filter { it.isNotBlank() }.map(::Line)
    }

    companion object {
        val context = AnnotationConfigApplicationContext("com.syrolix")

        @Suppress("UNCHECKED_CAST")
        val watcher = context.getBean(Watcher::class.java) as Watcher<Line>

        @JvmStatic
        @AfterClass
        fun close() = context.close()
    }

    /**
     * Each call builds a fresh Store with its own ConcurrentHashMap.
     */
    private fun store(location: String) = Store(Source.Base(location, LineReader, watcher), ConcurrentHashMap())

    private fun Store<Line>.texts() = asMap().values.map { it.text }.toSet()

    /**
     * Watch events arrive asynchronously. The store is polled every 20 ms for up to 5 s, and then
     * asserted once so a failure shows the last state seen.
     */
    private fun eventually(expected: Set<String>, store: Store<Line>) {
        val end = System.currentTimeMillis() + 5000
        while (store.texts() != expected && System.currentTimeMillis() < end) Thread.sleep(20)
        assertEquals(expected, store.texts())
    }

    @Test
    fun springContextCreatesComponents() {
        listOf(DirectoryWatcher::class, Watcher::class, Denormaliser.Factory::class).forEach { assertNotNull(context.getBean(it.java)) }
    }

    @Test
    fun loadsRecordsOfFilesInDirectory() {
        File(tmp.root, "a.txt").writeText("a=1\nb=2\n")
        File(tmp.root, "c.txt").writeText("c=3\n")
        File(tmp.newFolder("sub"), "d.txt").writeText("d=4\n")

        // d.txt in the subfolder is not read, so only top-level files count.
        assertEquals(setOf("a=1", "b=2", "c=3"), store(tmp.root.path).texts())
    }

    @Test
    fun followsFileChanges() {
        File(tmp.root, "a.txt").writeText("a=1\n")
        val store = store(tmp.root.path)

        // Creating a folder after the store starts must not add records.
        tmp.newFolder("sub")
        File(tmp.root, "b.txt").writeText("b=1\nc=1\n")
        eventually(setOf("a=1", "b=1", "c=1"), store)
        File(tmp.root, "a.txt").writeText("a=2\n")
        eventually(setOf("a=2", "b=1", "c=1"), store)
        // Deleting a file removes every record it held, here both b and c.
        File(tmp.root, "b.txt").delete()
        eventually(setOf("a=2"), store)
    }

    @Test
    fun loadsOtherLocations() {
        // A "classpath:" prefix reads from resources, and a missing directory gives an empty store
        // instead of an error.
        assertEquals(setOf("x=1", "y=2"), store("classpath:records").texts())
        assertEquals(setOf<String>(), store(File(tmp.root, "missing").path).texts())
    }
}
