/*
 * Writes JSON tokens to a stream through the shared mapper's generator factory.
 */
package com.syrolix.util

import com.syrolix.config.BaseConfigManager
import java.io.OutputStream

open class StreamingJsonWriter(stream: OutputStream)
    : JsonGeneratorWriter(BaseConfigManager.mapper.factory.createGenerator(stream))
