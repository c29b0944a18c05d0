/*
 * Tests PrefsRecordStore, fetched after PurposeBitfieldReader.context is set, with an
 * AdvertRecord. The record's first value, 3, is the key that saveRecord returns, and
 * saveRecordIfAbsent keeps the record already stored under that key.
 */
package io.bravovia.lib.storage

import io.bravovia.lib.advert.model.AdvertRecord
import io.bravovia.lib.preferences.provider.core.PurposeBitfieldReader
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PrefsRecordStoreTest {

    private val record = AdvertRecord(3L, 10L, 20L, 2, 99, "pt", "cs")

    private fun store(): PrefsRecordStore {
        PurposeBitfieldReader.context = RuntimeEnvironment.getApplication()
        return runBlocking { PrefsRecordStore().fetchPreferences() }
    }

    @Test
    fun savedRecordLoadsBack() {
        val store = store()
        assertEquals(3L, store.saveRecord(record))
        assertEquals(record, store.loadRecord(3L))
    }

    @Test
    fun saveIfAbsentKeepsTheStoredRecord() {
        val store = store()
        store.saveRecord(record)
        assertEquals(3L, store.saveRecordIfAbsent(record.copy(auid = 1L, appId = 5)))
        assertEquals(record, store.loadRecord(3L))
    }

    @Test
    fun recordWithoutIdLoadsUnderItsVersion() {
        val store = store()
        store.saveRecord(record.copy(id = 0L))
        // Saved with id 0, the record loads back with id 2, the fourth value given to
        // AdvertRecord, so an id of 0 is replaced by that value.
        assertEquals(2L, (store.loadRecord(0L) as AdvertRecord).id)
    }
}
