package io.bravovia.lib.purpose

// The entry types live beside their sealed ConsentEntry (io.bravovia.lib.purpose.ads.entry.model).
typealias PurposeInfo = io.bravovia.lib.purpose.ads.entry.model.PurposeInfo
