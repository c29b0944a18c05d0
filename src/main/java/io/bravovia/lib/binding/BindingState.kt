package io.bravovia.lib.binding

// The entry types live beside their sealed ConsentEntry (io.bravovia.lib.purpose.ads.entry.model).
typealias BindingState = io.bravovia.lib.purpose.ads.entry.model.BindingState
