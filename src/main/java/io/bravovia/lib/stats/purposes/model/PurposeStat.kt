package io.bravovia.lib.stats.purposes.model

// The entry types live beside their sealed ConsentEntry (io.bravovia.lib.purpose.ads.entry.model).
typealias PurposeStat = io.bravovia.lib.purpose.ads.entry.model.PurposeStat
