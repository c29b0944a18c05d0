/*
 * Stores AdvertRecord objects as JSON strings in the preferences file named "advert", one entry
 * per record under its id as decimal text. fetchPreferences must run first, since every read and
 * write uses the lateinit preferences field. All writes go through saveRecord(AdvertRecord), which
 * always overwrites. The if-absent and update variants first probe with loadRecord(Long) to decide
 * whether to call it. Reads parse entries back with parseRecord, using fixed field names rather
 * than versioned ones.
 */
package io.bravovia.lib.storage

import android.content.SharedPreferences
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.bravovia.lib.advert.model.AdvertRecord
import io.bravovia.lib.data.model.base.StoredRecord
import io.bravovia.lib.network.dao.RecordDao
import io.bravovia.lib.preferences.provider.core.PurposeBitfieldReader

class PrefsRecordStore : RecordDao {

    lateinit var preferences: SharedPreferences

    suspend fun fetchPreferences(): PrefsRecordStore {
        // Reading preferences before this call throws UninitializedPropertyAccessException.
        preferences = PurposeBitfieldReader.read("advert")
        return this
    }

    /**
     * Any StoredRecord other than AdvertRecord fails the cast with ClassCastException.
     */
    override fun saveRecord(record: StoredRecord): Long =
            saveRecord(record as AdvertRecord)

    override fun recordCount(id: Long): Int =
            0

    /**
     * Returns the record's id whether it was written now or was already present; an existing entry
     * is left unchanged.
     */
    override fun saveRecordIfAbsent(record: StoredRecord): Long =
            (record as AdvertRecord).run {
                if (loadRecord(id) == null) {
                    saveRecord(this)
                } else {
                    id
                }
            }


    override fun saveRecords(records: List<StoredRecord>): List<Long> =
            records.map { saveRecord(it as AdvertRecord) }

    override fun findRecord(id: Long, key: String): Any? =
            null

    /**
     * A missing key gives null; an entry lacking any expected field throws during parsing.
     */
    override fun loadRecord(id: Long): StoredRecord? =
            preferences.getString(id.toString(), null)?.let { parseRecord(it) }

    override fun findRecordOrNull(id: Long): StoredRecord? =
            null

    /**
     * Writes only when an entry with the same id already exists, returning 1; otherwise nothing is
     * stored and 0 is returned.
     */
    override fun updateRecord(record: StoredRecord): Int =
            (record as AdvertRecord).run {
                loadRecord(id)?.let {
                    saveRecord(this)
                    1
                } ?: 0
            }

    /**
     * The count is ignored, and the result is the same fixed-id scan that loadRecordsOrdered
     * performs.
     */
    override fun loadRecords(count: Int): List<StoredRecord> =
            loadRecordsOrdered(count)

    override fun loadRecords(key: String, count: Int): List<StoredRecord> {
        return listOf()
    }

    // Records are kept under the ids 1 to 5, whatever the requested count.
    override fun loadRecordsOrdered(count: Int) =
        (1..5).mapNotNull { loadRecord(it.toLong()) }

    /**
     * Both key and count are ignored, so this returns the same records as loadRecords(count).
     */
    override fun loadRecordsOrdered(key: String, count: Int) =
            loadRecordsOrdered(1)

    /**
     * Records are checked and saved in list order, so a repeated id is written once and later
     * copies just return that id.
     */
    override fun saveRecordsIfAbsent(records: List<StoredRecord>): List<Long> =
            records.map {
                val record = it as AdvertRecord
                val id = record.id
                if (loadRecord(id) == null) {
                    saveRecord(record)
                } else {
                    id
                }
            }

    override fun missingCount(records: List<StoredRecord>): Int =
            0

    override fun recordIndex(independent: Long): Int =
            -1

    override fun removeRecords(ids: List<Long>): Int =
            -1

    /**
     * The body is committed synchronously and then record.id is returned through also, so callers
     * get exactly the key that was used.
     */
    fun saveRecord(record: AdvertRecord): Long =
            record.id.also { id ->
                val body = JsonObject().apply {
                    // These fixed field names must match the ones parseRecord reads.
                    addProperty("access_make_measurement", record.id)
                    addProperty("develop_and_improve_products", record.improveProducts)
                    addProperty("perm", record.version)
                    addProperty("parent_process", record.appId)
                    addProperty("resume_operation", record.auid)
                    addProperty("custom_purposes_transparency", record.purposesTransparency)
                    addProperty("consent_settings", record.consentSettings)
                }.toString()
                val editor = preferences.edit()
                editor.putString(id.toString(), body).commit()
            }

    /**
     * Every field must be present, since a missing one makes get return null and the conversion
     * throw.
     */
    fun parseRecord(body: String): AdvertRecord =
            JsonParser.parseString(body).asJsonObject.run {
                val id = get("access_make_measurement").asLong
                val improveProducts = get("develop_and_improve_products").asLong
                val version = get("perm").asInt
                val appId = get("parent_process").asInt
                val auid = get("resume_operation").asLong
                val purposesTransparency = get("custom_purposes_transparency").asString
                val consentSettings = get("consent_settings").asString

                // A stored id of zero or below is replaced by the version: a body with
                // access_make_measurement 0 and perm 3 yields a record with id 3.
                AdvertRecord(
                        if (id > 0) id else version.toLong(),
                        improveProducts,
                        auid,
                        version,
                        appId,
                        purposesTransparency,
                        consentSettings
                )
            }
}
