package io.bravovia.lib.publisher

// The entry types live beside their sealed ConsentEntry (io.bravovia.lib.purpose.ads.entry.model).
typealias PublisherInfo = io.bravovia.lib.purpose.ads.entry.model.PublisherInfo
