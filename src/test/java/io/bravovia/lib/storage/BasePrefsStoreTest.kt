/*
 * Tests the BasePrefsStore that fetchPreferences returns for an anonymous BaseKeyValueStore("kv",
 * 1). store() builds a fresh one in each test, after setting PurposeBitfieldReader.context to the
 * Robolectric application. A KeyValueRecord is saved and read back by the key that saveRecord
 * returns. It is also kept by saveRecordIfAbsent, and still listed once the preferences are
 * wrapped in EncryptedPreferences.
 */
package io.bravovia.lib.storage

import io.bravovia.lib.data.model.KeyValueRecord
import io.bravovia.lib.keyvalue.prefs.BaseKeyValueStore
import io.bravovia.lib.preferences.EncryptedPreferences
import io.bravovia.lib.preferences.provider.core.PurposeBitfieldReader
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BasePrefsStoreTest {

    private val record = KeyValueRecord(7, 42, true, 5L, 100L, null, "cs", "pt")

    private fun store(): BasePrefsStore {
        PurposeBitfieldReader.context = RuntimeEnvironment.getApplication()
        return runBlocking { object : BaseKeyValueStore("kv", 1) {}.fetchPreferences() }
    }

    @Test
    fun savedRecordLoadsBackWithBothIds() {
        val store = store()
        assertEquals(7L, store.saveRecord(record))
        assertEquals(record, store.loadRecord(7L))
    }

    @Test
    fun saveIfAbsentKeepsTheStoredRecord() {
        val store = store()
        store.saveRecord(record)
        // The copy keeps the first value, 7. So saveRecordIfAbsent finds the stored record,
        // returns 7 and does not save the changed uniqueIdMultiplyApp and appId.
        assertEquals(7L, store.saveRecordIfAbsent(record.copy(uniqueIdMultiplyApp = 1, appId = 3)))
        assertEquals(record, store.loadRecord(7L))
    }

    @Test
    fun encryptedPreferencesListRecordsUnderDecodedKeys() {
        val store = store()
        val encrypted = EncryptedPreferences(store.preferences, "secret")
        store.preferences = encrypted
        store.saveRecord(record)
        // The plain delegate holds no key "7", so the record's key is stored encoded, yet
        // loadRecordsOrdered still finds the record.
        assertFalse(encrypted.delegate.contains("7"))
        assertEquals(listOf(record), store.loadRecordsOrdered(5))
    }
}
