/*
 * Expands one row into many rows, one for each combination of values reached along the given
 * relation paths. Factory first drops paths that are prefixes of other paths. Impl then folds over
 * the remaining paths, and each path widens the rows one prefix at a time. Each DenormalisedResult
 * fixes one value at its prefix and passes every other lookup to that value or to its parent row.
 */
package com.syrolix.table

import org.springframework.stereotype.Component

interface Denormaliser<T: Row<out T, in R>, R> {
    fun denormalise(row: Row<out T, in R>): Iterable<Row<T, R>>

    class Impl<T: Row<out T, in R>, R>(private val paths: Iterable<List<R>>): Denormaliser<T, R> {
        @Suppress("UNCHECKED_CAST")
        override fun denormalise(row: Row<out T, in R>): Iterable<Row<T, R>> {
            return paths.fold<List<R>, Iterable<Row<out T, in R>>>(listOf(row), { rows, path ->
                accumulatePaths(rows, path)
            }) as Iterable<Row<T, R>>
        }

        @Suppress("UNCHECKED_CAST")
        private fun accumulatePaths(rows: Iterable<Row<out T, in R>>, relations: List<R>): Iterable<Row<T, R>> {
            // For the path [a,b], the prefixes are [a] and then [a,b]. A row with 2 values at [a],
            // each having 3 values under b, becomes 6 rows.
            return relations.asSequence().mapIndexed { index, _ -> relations.slice(0..index) }.fold<List<R>, Iterable<Row<out T, in R>>>(rows, { acc, relation ->
                accumulateRelations(acc, relation)
            }) as Iterable<Row<T, R>>
        }

        @Suppress("UNCHECKED_CAST")
        private fun accumulateRelations(rows: Iterable<Row<out T, in R>>, relation: List<R>): Iterable<Row<T, R>> {
            val result = mutableListOf<Row<out T, in R>>()

            rows.forEach { row: Row<out T, in R> ->
                val values = row.values(relation).toList()
                // A row with no values at this prefix is kept unchanged rather than dropped.
                if(values.isEmpty()) result.add(row)
                else result.addAll(values.map { DenormalisedResult(row, it, relation) })
            }
            return result as Iterable<Row<T, R>>
        }

        private inner class DenormalisedResult(val parent: Row<out T, in R>, val node: T, val denormPath: List<R>): Row<T, R> {
            override fun values(path: List<R>): Iterable<T> {
                return if (path == denormPath) {
                    setOf(node)
                } else {
                    // With denormPath [a], the path [a,b] is answered by node.values([b]), and an
                    // unrelated path [c] is answered by parent.values([c]).
                    subPath(path, denormPath)?.let { node.values(it) } ?: parent.values(path)
                }
            }
        }
    }

    @Component
    class Factory {
        fun <T : Row<out T, in R>, R> newInstance(flatPaths: Iterable<List<R>>): Denormaliser<T, R> {
            val paths = removeRedundantPaths(flatPaths)
            return Denormaliser.Impl(paths)
        }
    }

    /**
     * For example, [[a],[a,b],[c]] becomes [[a,b],[c]], while equal duplicate paths are all kept.
     */
    companion object {
        // Drops every path that is a proper prefix of another path.
        fun <R> removeRedundantPaths(paths: Iterable<List<R>>) = paths.fold<List<R>, Iterable<List<R>>>(paths, { pathSet, path ->
            pathSet.filter { it == path || subPath(path, it) == null }
        })

        // Returns what remains of path after the root prefix, or null if path does not start with root.
        private fun <R> subPath(path: List<R>, root: List<R>): List<R>? {
            // This also keeps path[index] below from indexing past the end of path.
            if (root.size > path.size) {
                return null
            }

            val subPath = path.toMutableList()

            root.forEachIndexed { index, relation: R ->
                if (path[index] == relation) {
                    // Removing one head element per matched root element leaves the tail, so path
                    // [a,b,c] with root [a,b] gives [c].
                    subPath.removeAt(0)
                } else {
                    return null
                }
            }

            return subPath
        }
    }
}
