/*
 * Tests Denormaliser. It turns one row and a set of relation paths into a flat row for each
 * combination of values, and it removes paths that are prefixes of others.
 */
package com.syrolix.table

import org.junit.Assert.assertEquals
import org.junit.Test

class DenormaliserTest {
    class Node(val name: String, private val links: Map<String, List<Node>> = mapOf()) : Row<Node, String> {
        /**
         * Follows the relation names in order from this node. A missing link yields an empty list,
         * so from root the path ["friend","pet"] gives p1 and p2, and from f2 it gives nothing.
         */
        override fun values(path: List<String>): Iterable<Node> = path.fold(listOf(this)) { nodes, relation -> nodes.flatMap { it.links[relation].orEmpty() } }
    }

    @Test
    fun givesRowForEachCombination() {
        val root = Node("root", mapOf(
            "friend" to listOf(Node("f1", mapOf("pet" to listOf(Node("p1"), Node("p2")))), Node("f2")),
            "tag" to listOf(Node("t1"))))
        val paths = listOf(listOf("friend"), listOf("friend", "pet"), listOf("tag"))

        // f1 has two pets and there is one tag, so f1 gives 2×1 rows, and f2 with no pet still
        // gives one.
        val rows = Denormaliser.Factory().newInstance<Node, String>(paths).denormalise(root)

        // f2 has no pet: its row is kept with nothing on that path
        assertEquals(listOf("f1/p1/t1", "f1/p2/t1", "f2//t1"),
            rows.map { row -> paths.joinToString("/") { path -> row.values(path).joinToString { it.name } } })
    }

    @Test
    fun removesOnlyPrefixPaths() {
        // ["a"] is dropped as a prefix of ["a","b"]. ["b"] is only a suffix of it and stays, and
        // ["c","a"] stays because it merely contains "a".
        val paths = listOf(listOf("a"), listOf("a", "b"), listOf("b"), listOf("a", "c"), listOf("c", "a"))

        assertEquals(listOf(listOf("a", "b"), listOf("b"), listOf("a", "c"), listOf("c", "a")), Denormaliser.removeRedundantPaths(paths))
    }
}
