package com.syrolix.config

import com.fasterxml.jackson.databind.JsonNode

/**
 *  Generic interface for a configuration item that can be resolved.
 */
interface ConfigItem {
    /**
     * Holds the source tree the item was read from; null when the item was built without one.
     */
    var json : JsonNode?
    val name : String
    /**
     * Together with name, forms the registration key, so each name holds at most one item per
     * type.
     */
    val type : String
}
