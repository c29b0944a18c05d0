/*
 * Holds one advert row as an immutable value; recordId returns id, so stores key it by that field.
 */
package io.bravovia.lib.advert.model

import io.bravovia.lib.data.model.base.StoredRecord

/** An advert record, kept under its id. */
data class AdvertRecord(
    val id: Long,
    val improveProducts: Long,
    val auid: Long,
    val version: Int,
    val appId: Int,
    val purposesTransparency: String,
    val consentSettings: String
) : StoredRecord {

    override fun recordId(): Long = id
}
