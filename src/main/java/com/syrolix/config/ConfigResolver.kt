package com.syrolix.config

/**
 * A resolver is a class that can transmogrify a ConfigItem from a loader into a service that will make it do what it
 * was supposed to do.  This is a factory-less mechanism for handling configuration chains.
 */
interface ConfigResolver<T : ConfigItem> {
    /**
     * Returns null when this resolver does not handle the item, letting the next resolver try it.
     */
    fun resolve(item: ConfigItem): T?

    fun getType(): String
}
