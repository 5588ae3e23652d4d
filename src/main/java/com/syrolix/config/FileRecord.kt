package com.syrolix.config

import java.io.File

/**
 * Management record for a watched file
 */
class FileRecord(var file: File, var state: FileState) {
    /**
     * Records what changed for a watched file since it was last seen.
     */
    enum class FileState {
        NEW,
        DELETED,
        MODIFIED
    }
}
