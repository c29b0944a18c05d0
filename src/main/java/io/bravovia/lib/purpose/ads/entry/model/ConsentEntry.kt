/*
 * Lists every kind of entry a consent record can hold; BasicAds keeps them in a list and
 * CodeCoverage embeds ConsentDate values. Because the class is sealed, a when over ConsentEntry
 * can be exhaustive, and adding a subclass here makes such a when fail to compile until it covers
 * the new kind. Each data class compares, hashes and copies by all of its constructor fields.
 */
package io.bravovia.lib.purpose.ads.entry.model

import io.bravovia.lib.crash.ConsentDate

/**
 * An entry of a consent record. A sealed class takes subclasses from its own package only, so all
 * entry types are here; each has a typealias in the package its users import it from.
 */
sealed class ConsentEntry

data class StartConfig(
    val appStop: Boolean,
    val isRangeEncoding: Boolean,
    val isStarted: Boolean,
    val binding: String,
    val startVendor: Int
) : ConsentEntry()

data class CoroutineConfig(
    val appStop: Boolean,
    val args: String,
    val binding: String,
    val coroutineEng: String
) : ConsentEntry()

/**
 * Nineteen required fields; copy(...) changes one of them and keeps the rest.
 */
data class DeviceInfo(
    val defaultTimeZone: String,
    val codeQuality: Int,
    val customException: String,
    val defaultLocale: String,
    val disclosedVendor: Int,
    val endVendorId: Int,
    val fingerprint: String,
    val identifierInvalid: Boolean,
    val langSupport: String,
    val allowedVendor: Int,
    val bbv: String,
    val callStack: String,
    val missingValue: Boolean,
    val manufacturer: String,
    val commonInterface: String,
    val debugTool: Boolean,
    val out: String,
    val consentData: String,
    val languageSupport: String
) : ConsentEntry()

/**
 * codeCoverage is a list, so equality compares its ConsentDate items in order.
 */
data class CodeCoverage(
    val appStop: Boolean,
    val codeCoverage: List<ConsentDate>,
    val binding: String
) : ConsentEntry()

data class BindingState(
    val appStop: Boolean,
    val binding: String
) : ConsentEntry()

data class PublisherInfo(
    val appStop: Boolean,
    val publisherCc: String,
    val permGranted: Boolean,
    val binding: String
) : ConsentEntry()

data class BbvInfo(
    val appStop: Boolean,
    val bbv: String,
    val binding: String
) : ConsentEntry()

data class PurposeStat(
    val appStop: Boolean,
    val purposeStat: Int,
    val binding: String
) : ConsentEntry()

data class PurposeInfo(
    val appStop: Boolean,
    val isPurposeOneTreatment: Boolean,
    val listVersion: Int,
    val modelFramework: String,
    val outState: String,
    val parameterInput: String,
    val specialPurposes: String,
    val binding: String
) : ConsentEntry()

/**
 * fetch is the only nullable field of any entry kind, so no other kind can carry a missing value.
 */
data class BackgroundTask(
    val backgroundTask: String,
    val bytesArray: String,
    val createPersonalisedAds: Boolean,
    val debuggingTools: Boolean,
    val hashCode: Int,
    val isARange: Boolean,
    val networkSecurity: Boolean,
    val fetch: String?
) : ConsentEntry()
