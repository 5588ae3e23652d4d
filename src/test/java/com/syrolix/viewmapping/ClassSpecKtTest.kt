/*
 * Tests the query-building calls applied to several Jena ARQ builders. One helper adds a variable,
 * a required triple, two OPTIONAL blocks (a triple and a WhereBuilder) and a bound() filter. It
 * then renders the query.
 */
package com.syrolix.viewmapping

import org.apache.jena.arq.querybuilder.AbstractQueryBuilder
import org.apache.jena.arq.querybuilder.ConstructBuilder
import org.apache.jena.arq.querybuilder.DescribeBuilder
import org.apache.jena.arq.querybuilder.SelectBuilder
import org.apache.jena.arq.querybuilder.WhereBuilder
import org.apache.jena.graph.NodeFactory
import org.apache.jena.graph.Triple
import org.apache.jena.sparql.core.Var
import org.apache.jena.sparql.expr.E_Bound
import org.apache.jena.sparql.expr.ExprVar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ClassSpecKtTest {
    private val s = Var.alloc("s")
    private val o = Var.alloc("o")

    private fun AbstractQueryBuilder<*>.withHelpers(): String {
        addVar(s)
        addWhere(Triple.create(s, NodeFactory.createURI("http://x/p"), o))
        addOptional(Triple.create(s, NodeFactory.createURI("http://x/q"), o))
        addOptional(WhereBuilder().addWhere(s, NodeFactory.createURI("http://x/r"), "?r"))
        addFilter(E_Bound(ExprVar(o)))
        // Runs of whitespace collapse to one space, so the query compares as a single line
        // whatever the rendered layout.
        return buildString().replace(Regex("\\s+"), " ").trim()
    }

    @Test
    fun helpersReachEachBuilder() {
        // SelectBuilder, DescribeBuilder and WhereBuilder all put the patterns in WHERE and list
        // ?s as their only variable.
        for (builder in listOf(SelectBuilder(), DescribeBuilder(), WhereBuilder())) {
            assertTrue(builder.withHelpers().endsWith(
                "WHERE { ?s <http://x/p> ?o OPTIONAL { ?s <http://x/q> ?o} OPTIONAL { ?s <http://x/r> ?r} FILTER bound(?o) }"))
            assertEquals(listOf(s), builder.vars())
        }
        val other = ConstructBuilder()
        // For a ConstructBuilder the calls leave no trace: both template and WHERE stay empty, and
        // no variables are recorded.
        assertEquals("CONSTRUCT { } WHERE { }", other.withHelpers())
        assertEquals(listOf<Var>(), other.vars())
    }
}
