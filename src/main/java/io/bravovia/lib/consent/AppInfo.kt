package io.bravovia.lib.consent

import io.bravovia.lib.json.KeyProvider
import io.bravovia.lib.purpose.ads.BasicAds

/** The app's consent data; keys names the JSON keys of the whole tree below it. */
data class AppInfo(
    val keys: KeyProvider,
    val apps: List<String>,
    val selectPersonalisedAds: Boolean,
    val startOrOnlyVendorId: Int,
    val startVendor: Int,
    val vendorIsRangeEncoding: Boolean,
    val versions: List<BasicAds>
)
