/*
 * Answers the counting queries of a preferences-backed store: a record counts as present when a
 * preference key equal to its id in decimal exists, and loading by count goes to the ordered load.
 */
package io.bravovia.lib.keyvalue.prefs

import io.bravovia.lib.data.model.base.StoredRecord
import io.bravovia.lib.storage.BasePrefsStore

/**
 * A key-value store kept in the preferences named keyValuesName.
 * @param version version of the stored records' format
 */
abstract class BaseKeyValueStore(val keyValuesName: String, val version: Int) : BasePrefsStore() {

    /**
     * Id 42 counts as present when key "42" exists; the answer is only 0 or 1.
     */
    override fun recordCount(id: Long): Int =
            if (preferences.contains(id.toString())) 1 else 0

    override fun loadRecords(count: Int): List<StoredRecord> =
            loadRecordsOrdered(count)

    /**
     * Three records of which loadRecord finds two give 1.
     */
    override fun missingCount(records: List<StoredRecord>): Int =
            records.count { loadRecord(it.recordId()) == null }
}
