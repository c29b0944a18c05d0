/*
 * Stores KeyValueRecord objects as JSON strings in SharedPreferences, one entry per record, keyed
 * by its id as decimal text. fetchPreferences must run before any other call, because every method
 * reads the lateinit preferences field. Subclasses must also be BaseKeyValueStore, since the store
 * name and the version come from casting this. The version picks the JSON field names through
 * KeyNames.resolve. Single and batch saves all go through saveRecord(record, force), where force
 * decides whether an existing entry is overwritten. Reads go through loadRecord(String), which
 * rebuilds the record from the same versioned field names.
 */
package io.bravovia.lib.storage

import android.content.SharedPreferences
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.bravovia.lib.data.model.KeyValueRecord
import io.bravovia.lib.data.model.base.StoredRecord
import io.bravovia.lib.keys.KeyNames
import io.bravovia.lib.keyvalue.prefs.BaseKeyValueStore
import io.bravovia.lib.network.dao.RecordDao
import io.bravovia.lib.preferences.EncryptedPreferences
import io.bravovia.lib.preferences.provider.core.PurposeBitfieldReader

abstract class BasePrefsStore : RecordDao {

    /**
     * Set only by fetchPreferences; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var preferences: SharedPreferences

    suspend fun fetchPreferences(): BasePrefsStore {
        // The preferences file is chosen by the subclass's keyValuesName; returning this lets a
        // caller chain the fetch into its first store call.
        preferences = PurposeBitfieldReader.read((this as BaseKeyValueStore).keyValuesName)
        return this
    }

    /**
     * Returns 1 when an entry with this id existed and was removed with a synchronous commit,
     * otherwise 0, so callers can add the results up.
     */
    fun removeRecord(id: Long): Int =
            if (preferences.contains(id.toString())) {
                preferences.edit().remove(id.toString()).commit()
                1
            } else {
                0
            }

    override fun saveRecord(record: StoredRecord): Long =
            saveRecord(record, force = true)

    override fun saveRecords(records: List<StoredRecord>): List<Long> =
            saveRecords(records, force = true)

    override fun findRecord(id: Long, key: String): Any? =
            throw UnsupportedOperationException()

    override fun loadRecord(id: Long): StoredRecord? =
            loadRecord(id.toString())

    /**
     * Order follows the key set's iteration order, not ids or timestamps; take(count) keeps the
     * first count keys and entries that load as null are dropped, so fewer than count records can
     * come back.
     */
    override fun loadRecordsOrdered(count: Int): List<StoredRecord> {
        val store = preferences
        // Encrypted preferences keep their keys encrypted, so decode them first.
        val keys = if (store is EncryptedPreferences) {
            store.delegate.all.keys.toSet().map {
                store.keyCodec.decode(store.encryptionKey(), it)
            }.toSet()
        } else {
            store.all.keys.toSet()
        }
        return keys.take(count).mapNotNull {
            loadRecord(it)
        }
    }

    override fun recordIndex(independent: Long): Int =
            throw UnsupportedOperationException()

    /**
     * Counts only entries actually removed: for ids [3, 7, 3] with only 3 stored, the sum is 1 + 0
     * + 0 = 1, since the repeat finds 3 already gone.
     */
    override fun removeRecords(ids: List<Long>): Int =
            ids.fold(0) { num, id ->
                num + removeRecord(id)
            }

    override fun saveRecordIfAbsent(record: StoredRecord): Long =
            saveRecord(record, force = false)

    override fun findRecordOrNull(id: Long): StoredRecord? =
            throw UnsupportedOperationException()

    /**
     * Always writes, whether or not the record existed before, and always reports one updated
     * record.
     */
    override fun updateRecord(record: StoredRecord): Int {
        saveRecord(record, force = true)
        return 1
    }

    override fun loadRecords(key: String, count: Int) =
            throw UnsupportedOperationException()

    override fun loadRecordsOrdered(key: String, count: Int) =
            throw UnsupportedOperationException()

    override fun saveRecordsIfAbsent(records: List<StoredRecord>): List<Long> =
            saveRecords(records, force = false)

    /**
     * Returns null when no entry exists under the key; a stored body lacking any field other than
     * the app id makes Gson's get return null and the conversion throw.
     */
    fun loadRecord(id: String): StoredRecord? =
            preferences.getString(id, null)?.let { body ->
                val version = (this as BaseKeyValueStore).version
                JsonParser.parseString(body).asJsonObject.run {
                    // The app id is optional, so its field name is resolved up front and its
                    // presence is tested before reading.
                    val appIdKey = KeyNames.resolve("supplier_net", version)
                    val id = get(KeyNames.resolve("perm", version)).asInt
                    val uniqueIdMultiplyApp = get(KeyNames.resolve("parent_process", version)).asInt
                    val key = get(KeyNames.resolve("argument", version)).asBoolean
                    val value = get(KeyNames.resolve("pair_value", version)).asLong
                    val timestamp = get(KeyNames.resolve("activity", version)).asLong
                    // An absent field and an explicit JSON null both give a null appId, matching
                    // saveRecord, which leaves the field out when appId is null.
                    val appId = if (has(appIdKey) && get(appIdKey) !is JsonNull) {
                        get(appIdKey).asInt
                    } else {
                        null
                    }
                    val consentSettings = get(KeyNames.resolve("consent_settings", version)).asString
                    val purposesTransparency = get(KeyNames.resolve("custom_purposes_transparency", version)).asString

                    KeyValueRecord(
                            id,
                            uniqueIdMultiplyApp,
                            key,
                            value,
                            timestamp,
                            appId,
                            consentSettings,
                            purposesTransparency
                    )
                }
            }

    // Without force an already stored record is kept and its own id is returned.
    fun saveRecord(record: StoredRecord, force: Boolean): Long {
        // The lookup uses recordId(), so the existing-entry check and the write below address the
        // same preferences key.
        val existing = loadRecord(record.recordId().toString())
        // When nothing is written, the returned id is the stored record's id field, not recordId()
        // of the record passed in.
        return if (existing != null && !force) {
            (existing as KeyValueRecord).id.toLong()
        } else {
            val editor = preferences.edit()
            val prefsKey = record.recordId().toString()
            val store = this as BaseKeyValueStore
            // Only KeyValueRecord is supported; any other StoredRecord type fails this cast with
            // ClassCastException.
            val keyValueRecord = record as KeyValueRecord
            val version = store.version
            val json = JsonObject()
            // These field names must match the ones loadRecord reads for the same version, or
            // saved entries cannot be read back.
            json.addProperty(KeyNames.resolve("perm", version), keyValueRecord.id)
            json.addProperty(KeyNames.resolve("parent_process", version), keyValueRecord.uniqueIdMultiplyApp)
            json.addProperty(KeyNames.resolve("argument", version), keyValueRecord.key)
            json.addProperty(KeyNames.resolve("pair_value", version), keyValueRecord.value)
            json.addProperty(KeyNames.resolve("activity", version), keyValueRecord.timestamp)
            if (keyValueRecord.appId != null) {
                json.addProperty(KeyNames.resolve("supplier_net", version), keyValueRecord.appId)
            }
            json.addProperty(KeyNames.resolve("consent_settings", version), keyValueRecord.consentSettings)
            json.addProperty(KeyNames.resolve("custom_purposes_transparency", version), keyValueRecord.purposesTransparency)
            // commit writes synchronously, so a following loadRecord sees the new body.
            editor.putString(prefsKey, json.toString()).commit()
            record.recordId()
        }
    }

    /**
     * Saves in list order and returns one id per record; without force, a duplicate later in the
     * list finds the copy just stored and returns its id instead of rewriting it.
     */
    fun saveRecords(records: List<StoredRecord>, force: Boolean): List<Long> =
            records.map {
                saveRecord(it, force)
            }
}
