/*
 * Declares what callers can ask of a store of StoredRecord values: saving one or many, saving when
 * absent, updating, looking up by id, loading by count with or without a key and in order,
 * counting and removing by id, all typed by the Long ids recordId returns.
 */
package io.bravovia.lib.network.dao

import io.bravovia.lib.data.model.base.StoredRecord

/** Access to the records a store keeps. */
interface RecordDao {

    fun saveRecord(record: StoredRecord): Long

    fun saveRecords(records: List<StoredRecord>): List<Long>

    fun saveRecordIfAbsent(record: StoredRecord): Long

    fun saveRecordsIfAbsent(records: List<StoredRecord>): List<Long>

    fun updateRecord(record: StoredRecord): Int

    fun findRecord(id: Long, key: String): Any?

    fun findRecordOrNull(id: Long): StoredRecord?

    fun loadRecord(id: Long): StoredRecord?

    fun loadRecords(count: Int): List<StoredRecord>

    fun loadRecords(key: String, count: Int): List<StoredRecord>

    fun loadRecordsOrdered(count: Int): List<StoredRecord>

    fun loadRecordsOrdered(key: String, count: Int): List<StoredRecord>

    fun recordCount(id: Long): Int

    /**
     * BaseKeyValueStore answers this by counting the records whose id loadRecord does not find.
     */
    fun missingCount(records: List<StoredRecord>): Int

    fun recordIndex(independent: Long): Int

    fun removeRecords(ids: List<Long>): Int
}
