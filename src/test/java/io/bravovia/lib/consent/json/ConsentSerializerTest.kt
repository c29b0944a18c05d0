/*
 * Checks that writeAppInfo, a suspending call run here with runBlocking, turns an AppInfo into a
 * JsonObject whose keys all come from its KeyProvider. The provider puts k_ before every name, so
 * a key without that prefix would mean a name was written past the provider. The nested checks
 * follow one BasicAds entry list down to a ConsentDate and a BackgroundTask.
 */
package io.bravovia.lib.consent.json

import io.bravovia.lib.consent.AppInfo
import io.bravovia.lib.crash.ConsentDate
import io.bravovia.lib.crash.coverage.CodeCoverage
import io.bravovia.lib.json.KeyProvider
import io.bravovia.lib.purpose.ads.BasicAds
import io.bravovia.lib.tasks.background.BackgroundTask
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConsentSerializerTest {

    @Test
    fun appInfoNestsVersionsEntriesAndDatesUnderTheProvidersKeys() {
        val entries = listOf(
                CodeCoverage(true, listOf(ConsentDate(1L, 2)), "b"),
                BackgroundTask("t", "a", true, false, 9, false, true, null))
        val info = AppInfo(KeyProvider { "k_$it" }, listOf("x"), true, 1, 2, false, listOf(BasicAds(true, entries)))

        val json = runBlocking { writeAppInfo(info) }

        assertEquals(10, json.size())
        assertTrue(json.keySet().all { it.startsWith("k_") })
        assertEquals("x", json.getAsJsonArray("k_app")[0].asString)
        val written = json.getAsJsonArray("k_version_name")[0].asJsonObject.getAsJsonArray("k_num_pub_restriction")
        val date = written[0].asJsonObject.getAsJsonArray("k_code_coverage")[0].asJsonObject
        // The ConsentDate(1L, 2) of the CodeCoverage entry comes back as k_get_date 1 and
        // k_skipping_step 2.
        assertEquals(1L, date["k_get_date"].asLong)
        assertEquals(2, date["k_skipping_step"].asInt)
        assertEquals(9, written[1].asJsonObject["k_hash_code"].asInt)
        assertFalse(written[1].asJsonObject.has("k_fetch"))
    }
}
