/*
 * Holds one key-value row as an immutable value; recordId widens the Int id to Long, so id 7
 * yields 7L.
 */
package io.bravovia.lib.data.model

import io.bravovia.lib.data.model.base.StoredRecord

/** A key-value record, kept under its id. */
data class KeyValueRecord(
    val id: Int,
    val uniqueIdMultiplyApp: Int,
    val key: Boolean,
    val value: Long,
    val timestamp: Long,
    val appId: Int?,
    val consentSettings: String,
    val purposesTransparency: String
) : StoredRecord {

    override fun recordId(): Long = id.toLong()
}
