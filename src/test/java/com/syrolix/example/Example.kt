package com.syrolix.example

import com.fasterxml.jackson.databind.JsonNode
import com.syrolix.config.BaseConfigItem
import com.syrolix.config.BaseConfigManager
import com.syrolix.storage.Reader
import com.syrolix.storage.Record
import com.syrolix.storage.Source
import com.syrolix.storage.Store
import com.syrolix.storage.Watcher
import com.syrolix.util.StringJsonWriter
import org.springframework.context.annotation.AnnotationConfigApplicationContext
import java.io.InputStream

/**
 * Each YAML document of a file is one record, kept under its "name".
 */
class Item(j: JsonNode) : BaseConfigItem(j), Record {
    /**
     * The store keys records by this id, so documents sharing a name share one key.
     */
    override fun id() = name
}

object ItemReader : Reader<Item> {
    /**
     * readValues yields one JsonNode per YAML document, so a file split by "---" gives several
     * items.
     */
    override fun read(input: InputStream): Iterable<Item> =
        BaseConfigManager.ymapper.readerFor(JsonNode::class.java).readValues<JsonNode>(input).readAll().map(::Item)
}

fun show(store: Store<Item>) = StringJsonWriter().run {
    writeStartObject()
    store.asMap().forEach { (id, item) ->
        writeFieldName(id)
        // The item JSON goes in unescaped as the field value, so the printout stays one JSON
        // object.
        writeRawString(item.json.toString())
    }
    writeEndObject()
    println(string)
}

/**
 * Usage: Example DIR. Registers the YAML files under DIR as configs, then keeps a Store of the
 * records in DIR and prints it on every change until Enter is pressed.
 */
@Suppress("UNCHECKED_CAST")
fun main(args: Array<String>) {
    val dir = args[0]
    val configs = BaseConfigManager(listOf())
    configs.loadFromDir(dir)
    println("Registered: ${configs.configs.values.flatMap { it.values }.map { it.resolved }}")

    val context = AnnotationConfigApplicationContext("com.syrolix")
    // The bean is looked up by the raw Watcher type, so the element type is only asserted by the
    // cast.
    val watcher = context.getBean(Watcher::class.java) as Watcher<Item>
    val source = Source.Base(dir, ItemReader, watcher)
    val store = Store(source)
    show(store)
    // Only creation and deletion trigger a reprint.
    source.watch().run {
        onCreate { show(store) }
        onDelete { show(store) }
    }
    println("Watching $dir; press Enter to stop")
    // readLine blocks until Enter or end of input; the context is closed only after it returns.
    readLine()
    context.close()
}
