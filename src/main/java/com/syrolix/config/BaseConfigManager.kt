/*
 * Keeps config items in a two-level map keyed by name, then by type, filled from items, YAML text
 * or YAML files. Each item is wrapped in a ConfigEntry that runs it through the resolvers on
 * demand, and lookups return that resolved value rather than the raw item. Parsing goes through
 * the companion's shared JSON and YAML mappers.
 */
package com.syrolix.config

import com.fasterxml.jackson.core.JsonFactory
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory
import com.fasterxml.jackson.module.kotlin.registerKotlinModule
import java.io.File
import kotlin.reflect.KClass

open class BaseConfigManager(val resolvers: List<ConfigResolver<*>>) : ConfigManager {

    var configs: MutableMap<String, MutableMap<String, ConfigEntry<*>>> = HashMap<String, MutableMap<String, ConfigEntry<*>>>();

    inner class ConfigEntry<T : ConfigItem>(val item: ConfigItem) {
        /**
         * Computed once, on first lookup. Resolvers are tried in list order and the first non-null
         * result wins; if every one returns null, the raw item is kept.
         */
        val resolved: ConfigItem? by lazy {
            var res: ConfigItem? = null
            for (resolver in resolvers) {
                res = resolver.resolve(item)
                if (res != null) {
                    break
                }
            }
            res ?: item
        }
    }

    override fun register(item: ConfigItem) {
        return registerEntry(item, ConfigEntry(item))
    }

    fun registerEntry(item: ConfigItem, entry: ConfigEntry<ConfigItem>) {
        val typedEntries = configs.getOrPut(item.name) {  HashMap()  }
        // An item whose name and type are already registered replaces the earlier entry.
        typedEntries[item.type] = entry
    }

    override fun register(src: String) {
        return register(read(src))
    }

    override fun register(src: File) {
        return register(read(src))
    }

    override fun unregister(name: String, type: String) {
        // An emptied inner map stays under the name.
        configs[name]?.remove(type)
    }

    override fun loadFromDir(dir: String) {
        // walk descends into subdirectories, and only files ending in .yaml are registered, as one
        // document each.
        File(dir).walk().forEach {
            if (it.extension == "yaml") {
                println("Scanning config file: $it")
                register(it)
            }
        }
    }

    override fun get(name: String, type: String): ConfigItem? = configs[name]?.get(type)?.resolved

    @Suppress("UNCHECKED_CAST")
    override fun <T : Any> getAs(name: String, cls: KClass<T>): T? = configs[name]?.values?.firstOrNull { cls.isInstance(it.resolved) }?.let { it.resolved as T }

    private inline fun <reified T : Any> getAs(name: String): T? = getAs(name, T::class)

    override fun get(name: String): ConfigItem? = configs[name]?.values?.run { if (this.isNotEmpty()) first().resolved else null }

    companion object {
        val mapper: ObjectMapper by lazy { ObjectMapper().registerKotlinModule()}
        val ymapper: ObjectMapper by lazy { ObjectMapper(YAMLFactory()).registerKotlinModule() }

        fun read(src: String): BaseConfigItem = BaseConfigItem(ymapper.readTree(src))

        fun read(src: File): BaseConfigItem = BaseConfigItem(ymapper.readTree(src))

        fun readAll(src: File): List<BaseConfigItem> {
            val baseConfigList = ArrayList<BaseConfigItem>()
            // A .json file is parsed with the JSON mapper and any other file as YAML; every
            // document in the stream becomes one item.
            val jsonValues = if(src.extension == "json") mapper.readValues(JsonFactory().createParser(src), JsonNode::class.java).readAll()
                else ymapper.readValues(YAMLFactory().createParser(src), JsonNode::class.java).readAll()
            jsonValues.forEach {
                baseConfigList.add(BaseConfigItem(it))
            }
            return baseConfigList
        }

        fun readJson(src: String): BaseConfigItem = BaseConfigItem(mapper.readTree(src))

        fun readJson(src: File): BaseConfigItem = BaseConfigItem(mapper.readTree(src))
    }

}
