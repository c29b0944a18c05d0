package io.bravovia.lib.bbv

// The entry types live beside their sealed ConsentEntry (io.bravovia.lib.purpose.ads.entry.model).
typealias BbvInfo = io.bravovia.lib.purpose.ads.entry.model.BbvInfo
