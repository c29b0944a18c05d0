package io.bravovia.lib.tasks.background

// The entry types live beside their sealed ConsentEntry (io.bravovia.lib.purpose.ads.entry.model).
typealias BackgroundTask = io.bravovia.lib.purpose.ads.entry.model.BackgroundTask
