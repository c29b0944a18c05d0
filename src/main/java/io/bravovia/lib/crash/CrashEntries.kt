/*
 * Re-exports three ConsentEntry subtypes here by typealias; each alias is the same class, not a
 * copy.
 */
package io.bravovia.lib.crash

// The entry types live beside their sealed ConsentEntry (io.bravovia.lib.purpose.ads.entry.model).
typealias StartConfig = io.bravovia.lib.purpose.ads.entry.model.StartConfig
typealias CoroutineConfig = io.bravovia.lib.purpose.ads.entry.model.CoroutineConfig
typealias DeviceInfo = io.bravovia.lib.purpose.ads.entry.model.DeviceInfo
