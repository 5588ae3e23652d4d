/*
 * Wraps a parsed JSON tree as a config item, pulling its name and type fields out.
 */
package com.syrolix.config

import com.fasterxml.jackson.databind.JsonNode

open class BaseConfigItem(override val name: String, override val type: String) : ConfigItem {
    override var json: JsonNode? = null

    /**
     * A missing name or type field yields the companion's defaults instead.
     */
    constructor(j: JsonNode): this(j["name"]?.asText(DEFAULT_NAME) ?: DEFAULT_NAME, j["type"]?.asText(DEFAULT_TYPE) ?: DEFAULT_TYPE) {
        json = j
    }

    override fun toString(): String {
        return "Config($type:$name)"
    }

    companion object {
        val DEFAULT_NAME = "anon"
        val DEFAULT_TYPE = "generic"
    }
}
