/*
 * Groups a flag with the ConsentEntry values that go with it.
 */
package io.bravovia.lib.purpose.ads

import io.bravovia.lib.purpose.ads.entry.model.ConsentEntry

data class BasicAds(
    val selectBasicAds: Boolean,
    val numPubRestriction: List<ConsentEntry>
)
