/*
 * Reparses the buffered JSON text into a Jackson tree on each access.
 */
package com.syrolix.util

import com.syrolix.config.BaseConfigManager
import com.fasterxml.jackson.databind.JsonNode

open class TreeJsonWriter : StringJsonWriter() {
    val tree: JsonNode get() = BaseConfigManager.mapper.readTree(string)
}
