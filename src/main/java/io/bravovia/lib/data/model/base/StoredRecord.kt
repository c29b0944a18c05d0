/*
 * Lets stores handle any record type through the Long id recordId returns.
 */
package io.bravovia.lib.data.model.base

/** A record a store keeps under its id. */
interface StoredRecord {

    fun recordId(): Long
}
