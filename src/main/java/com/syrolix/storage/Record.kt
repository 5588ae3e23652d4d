/*
 * A record with an id, which Store uses as its map key.
 */
package com.syrolix.storage

interface Record {
    fun id(): String
}
