/*
 * Declares how config items are registered from objects, strings or files, removed by name and
 * type, and looked up by name, type or class.
 */
package com.syrolix.config

import java.io.File
import kotlin.reflect.KClass

/**
 * Interface for locating and loading configuration sources.
 */
interface ConfigManager {
    fun register(item: ConfigItem)

    fun register(src: String)

    fun register(src: File)

    fun unregister(name: String, type: String)

    fun loadFromDir(dir: String)

    fun get(name: String, type: String) : ConfigItem?

    fun get(name: String) : ConfigItem?

    fun <T : Any> getAs(name: String, cls: KClass<T>): T?
}
