package io.bravovia.lib.crash.coverage

// The entry types live beside their sealed ConsentEntry (io.bravovia.lib.purpose.ads.entry.model).
typealias CodeCoverage = io.bravovia.lib.purpose.ads.entry.model.CodeCoverage
