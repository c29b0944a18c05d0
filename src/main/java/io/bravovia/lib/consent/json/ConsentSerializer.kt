/*
 * Converts the consent model into Gson JSON trees, and every property name comes from a
 * KeyProvider instead of being written literally. writeAppInfo is the top-level entry. It writes
 * app and device-build fields, then one object per BasicAds in versions. Each BasicAds writes its
 * numPubRestriction entries through writeEntries, which sends each ConsentEntry to the writer for
 * its type, and CodeCoverage nests a writeDates array in turn. The same KeyProvider is passed down
 * through the whole tree, and since JsonObject keeps insertion order, the order of the add calls
 * is the field order in the output.
 */
package io.bravovia.lib.consent.json

import android.os.Build
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import io.bravovia.lib.bbv.BbvInfo
import io.bravovia.lib.binding.BindingState
import io.bravovia.lib.consent.AppInfo
import io.bravovia.lib.crash.ConsentDate
import io.bravovia.lib.crash.CoroutineConfig
import io.bravovia.lib.crash.DeviceInfo
import io.bravovia.lib.crash.StartConfig
import io.bravovia.lib.crash.coverage.CodeCoverage
import io.bravovia.lib.json.KeyProvider
import io.bravovia.lib.json.collect.mappers.mapSuspendToJsonArray
import io.bravovia.lib.json.collect.mappers.mapToJsonArray
import io.bravovia.lib.publisher.PublisherInfo
import io.bravovia.lib.purpose.PurposeInfo
import io.bravovia.lib.purpose.ads.BasicAds
import io.bravovia.lib.purpose.ads.entry.model.ConsentEntry
import io.bravovia.lib.stats.purposes.model.PurposeStat
import io.bravovia.lib.tasks.background.BackgroundTask

/**
 * Writes the five StartConfig fields as flat properties. Like every writer here, it builds a fresh
 * JsonObject on each call and keeps no state.
 */
suspend fun writeStartConfig(data: StartConfig, keys: KeyProvider): JsonObject = JsonObject().apply {
    addProperty(keys.key("app_stop"), data.appStop)
    addProperty(keys.key("is_range_encoding"), data.isRangeEncoding)
    addProperty(keys.key("is_started"), data.isStarted)
    addProperty(keys.key("binding"), data.binding)
    addProperty(keys.key("start_vendor"), data.startVendor)
}

/**
 * Writes the CoroutineConfig fields. app_stop and binding use the same logical key names as the
 * other entry writers, so one KeyProvider gives them matching names.
 */
suspend fun writeCoroutineConfig(data: CoroutineConfig, keys: KeyProvider): JsonObject = JsonObject().apply {
    addProperty(keys.key("app_stop"), data.appStop)
    addProperty(keys.key("args"), data.args)
    addProperty(keys.key("binding"), data.binding)
    addProperty(keys.key("coroutine_eng"), data.coroutineEng)
}

/**
 * Writes all nineteen DeviceInfo fields as flat properties. A field added to DeviceInfo stays out
 * of the JSON until a line for it is added here.
 */
suspend fun writeDeviceInfo(data: DeviceInfo, keys: KeyProvider): JsonObject = JsonObject().apply {
    addProperty(keys.key("default_time_zone"), data.defaultTimeZone)
    addProperty(keys.key("code_quality"), data.codeQuality)
    addProperty(keys.key("custom_exception"), data.customException)
    addProperty(keys.key("default_locale"), data.defaultLocale)
    addProperty(keys.key("disclosed_vendor"), data.disclosedVendor)
    addProperty(keys.key("end_vendor_id"), data.endVendorId)
    addProperty(keys.key("fingerprint"), data.fingerprint)
    addProperty(keys.key("identifier_invalid"), data.identifierInvalid)
    addProperty(keys.key("lang_support"), data.langSupport)
    addProperty(keys.key("allowed_vendor"), data.allowedVendor)
    addProperty(keys.key("bbv"), data.bbv)
    addProperty(keys.key("call_stack"), data.callStack)
    addProperty(keys.key("missing_value"), data.missingValue)
    addProperty(keys.key("manufacturer"), data.manufacturer)
    addProperty(keys.key("common_interface"), data.commonInterface)
    addProperty(keys.key("debug_tool"), data.debugTool)
    addProperty(keys.key("out"), data.out)
    addProperty(keys.key("consent_data"), data.consentData)
    addProperty(keys.key("language_support"), data.languageSupport)
}

suspend fun writeCodeCoverage(data: CodeCoverage, keys: KeyProvider): JsonObject = JsonObject().apply {
    addProperty(keys.key("app_stop"), data.appStop)
    // code_coverage holds a nested array built by writeDates, not a scalar. An empty list still
    // writes an empty array instead of leaving out the key.
    add(keys.key("code_coverage"), writeDates(data.codeCoverage, keys))
    addProperty(keys.key("binding"), data.binding)
}

/**
 * Writes just app_stop and binding. The other entry writers that carry these two fields add their
 * own fields alongside them.
 */
suspend fun writeBindingState(data: BindingState, keys: KeyProvider): JsonObject = JsonObject().apply {
    addProperty(keys.key("app_stop"), data.appStop)
    addProperty(keys.key("binding"), data.binding)
}

suspend fun writePublisherInfo(data: PublisherInfo, keys: KeyProvider): JsonObject = JsonObject().apply {
    addProperty(keys.key("app_stop"), data.appStop)
    addProperty(keys.key("publisher_cc"), data.publisherCc)
    addProperty(keys.key("perm_granted"), data.permGranted)
    addProperty(keys.key("binding"), data.binding)
}

suspend fun writeBbvInfo(data: BbvInfo, keys: KeyProvider): JsonObject = JsonObject().apply {
    addProperty(keys.key("app_stop"), data.appStop)
    addProperty(keys.key("bbv"), data.bbv)
    addProperty(keys.key("binding"), data.binding)
}

suspend fun writePurposeStat(data: PurposeStat, keys: KeyProvider): JsonObject = JsonObject().apply {
    addProperty(keys.key("app_stop"), data.appStop)
    addProperty(keys.key("purpose_stat"), data.purposeStat)
    addProperty(keys.key("binding"), data.binding)
}

/**
 * Builds one element of AppInfo.versions. Its numPubRestriction list becomes an array of objects,
 * one per entry, through writeEntries.
 */
suspend fun writeBasicAds(data: BasicAds, keys: KeyProvider): JsonObject = JsonObject().apply {
    addProperty(keys.key("select_basic_ads"), data.selectBasicAds)
    add(keys.key("num_pub_restriction"), writeEntries(data.numPubRestriction, keys))
}

suspend fun writeBackgroundTask(data: BackgroundTask, keys: KeyProvider): JsonObject = JsonObject().apply {
    addProperty(keys.key("background_task"), data.backgroundTask)
    addProperty(keys.key("bytes_array"), data.bytesArray)
    addProperty(keys.key("create_personalised_ads"), data.createPersonalisedAds)
    addProperty(keys.key("debugging_tools"), data.debuggingTools)
    addProperty(keys.key("hash_code"), data.hashCode)
    addProperty(keys.key("is_a_range"), data.isARange)
    addProperty(keys.key("network_security"), data.networkSecurity)
    // fetch is nullable and is left out completely when null, so a reader sees a missing key
    // rather than a JSON null. The properties above are written without any condition.
    data.fetch?.let { addProperty(keys.key("fetch"), it) }
}

/**
 * Unlike the other writers, this one takes its KeyProvider from data.keys instead of a parameter.
 * That provider then names the properties of every nested BasicAds and entry.
 */
suspend fun writeAppInfo(data: AppInfo): JsonObject {
    val keys = data.keys
    return JsonObject().apply {
        // Each element of apps is written as a bare JsonPrimitive in the array, not wrapped in an
        // object.
        add(keys.key("app"), mapToJsonArray(data.apps) { JsonPrimitive(it) })
        addProperty(keys.key("select_personalised_ads"), data.selectPersonalisedAds)
        addProperty(keys.key("start_or_only_vendor_id"), data.startOrOnlyVendorId)
        addProperty(keys.key("start_vendor"), data.startVendor)
        addProperty(keys.key("vendor_is_range_encoding"), data.vendorIsRangeEncoding)
        // These four values come from android.os.Build on the running device, not from data: the
        // OS release string, the API level (an Int such as 34), the device model and the
        // manufacturer, each stored under the key named on its line.
        addProperty(keys.key("settings"), Build.VERSION.RELEASE)
        addProperty(keys.key("skip"), Build.VERSION.SDK_INT)
        addProperty(keys.key("source_code"), Build.MODEL)
        addProperty(keys.key("standard_purposes_allowed"), Build.MANUFACTURER)
        // Each BasicAds in versions becomes one object through writeBasicAds, which receives the
        // same data.keys provider.
        add(keys.key("version_name"), mapSuspendToJsonArray(data.versions) { writeBasicAds(it, data.keys) })
    }
}

/**
 * Writes eight PurposeInfo fields and ends with binding, like the other writers that carry it.
 */
suspend fun writePurposeInfo(data: PurposeInfo, keys: KeyProvider): JsonObject = JsonObject().apply {
    addProperty(keys.key("app_stop"), data.appStop)
    addProperty(keys.key("is_purpose_one_treatment"), data.isPurposeOneTreatment)
    addProperty(keys.key("list_version"), data.listVersion)
    addProperty(keys.key("model_framework"), data.modelFramework)
    addProperty(keys.key("out_state"), data.outState)
    addProperty(keys.key("parameter_input"), data.parameterInput)
    addProperty(keys.key("special_purposes"), data.specialPurposes)
    addProperty(keys.key("binding"), data.binding)
}

/**
 * Writes each ConsentDate as an object with two properties, one array element per list item in
 * list order. An empty list gives an empty array.
 */
suspend fun writeDates(list: List<ConsentDate>, keys: KeyProvider): JsonArray = JsonArray().apply {
    list.forEach {
        add(
            JsonObject().also { e ->
                e.addProperty(keys.key("get_date"), it.date)
                e.addProperty(keys.key("skipping_step"), it.skippingStep)
            }
        )
    }
}

/**
 * Turns each ConsentEntry into the object built by the writer for its concrete type, one element
 * per entry in list order.
 */
suspend fun writeEntries(list: List<ConsentEntry>, keys: KeyProvider): JsonArray = JsonArray().apply {
    list.forEach {
        // The when is used as an expression with no else branch, so it must cover every
        // ConsentEntry type. A new subtype needs a branch here or the code stops compiling. The
        // first matching is-branch wins, so a type that matched two branches would go to the
        // earlier one.
        add(
            when (it) {
                is DeviceInfo -> writeDeviceInfo(it, keys)
                is BackgroundTask -> writeBackgroundTask(it, keys)
                is PurposeInfo -> writePurposeInfo(it, keys)
                is CoroutineConfig -> writeCoroutineConfig(it, keys)
                is StartConfig -> writeStartConfig(it, keys)
                is BindingState -> writeBindingState(it, keys)
                is PurposeStat -> writePurposeStat(it, keys)
                is PublisherInfo -> writePublisherInfo(it, keys)
                is BbvInfo -> writeBbvInfo(it, keys)
                is CodeCoverage -> writeCodeCoverage(it, keys)
            }
        )
    }
}
