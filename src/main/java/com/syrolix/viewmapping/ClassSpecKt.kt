/*
 * Lets callers add variables, triple patterns, optional blocks and filters to a Jena query
 * builder, or read its variables, without knowing its concrete type. Each function checks the
 * runtime type and forwards to that builder's own method, and does nothing for any other builder
 * type.
 */
package com.syrolix.viewmapping

import org.apache.jena.arq.querybuilder.AbstractQueryBuilder
import org.apache.jena.arq.querybuilder.DescribeBuilder
import org.apache.jena.arq.querybuilder.SelectBuilder
import org.apache.jena.arq.querybuilder.WhereBuilder
import org.apache.jena.graph.Triple
import org.apache.jena.sparql.core.Var
import org.apache.jena.sparql.expr.Expr

/**
 * In each branch the smart cast makes the call resolve to the builder's member method rather than
 * this extension, so it does not recurse. A WhereBuilder stores the argument as a VALUES variable
 * instead.
 */
fun AbstractQueryBuilder<*>.addVar(arg: Any) {
    when(this) {
        is SelectBuilder -> addVar(arg)
        is DescribeBuilder -> addVar(arg)
        is WhereBuilder -> addValueVar(arg)
    }
}

fun AbstractQueryBuilder<*>.addOptional(builder: WhereBuilder) {
    when(this) {
        is SelectBuilder -> addOptional(builder)
        is DescribeBuilder -> addOptional(builder)
        is WhereBuilder -> addOptional(builder)
    }
}

fun AbstractQueryBuilder<*>.addOptional(triple: Triple) {
    when(this) {
        is SelectBuilder -> addOptional(triple)
        is DescribeBuilder -> addOptional(triple)
        is WhereBuilder -> addOptional(triple)
    }
}

fun AbstractQueryBuilder<*>.addWhere(triple: Triple) {
    when(this) {
        is SelectBuilder -> addWhere(triple)
        is DescribeBuilder -> addWhere(triple)
        is WhereBuilder -> addWhere(triple)
    }
}

fun AbstractQueryBuilder<*>.addFilter(expr: Expr) {
    when(this) {
        is SelectBuilder -> addFilter(expr)
        is DescribeBuilder -> addFilter(expr)
        is WhereBuilder -> addFilter(expr)
    }
}

/**
 * Mirrors addVar, so a WhereBuilder reports its VALUES variables. Any other builder type yields an
 * empty list.
 */
fun AbstractQueryBuilder<*>.vars(): List<Var> =
    when(this) {
        is SelectBuilder -> getVars()
        is DescribeBuilder -> getVars()
        is WhereBuilder -> getValuesVars()
        else -> listOf()
    }
