/*
 * Wraps a list of any element type, so two wrappers are equal and hash alike exactly when their
 * lists are equal.
 */
package io.bravovia.lib.items

/**
 * Structure for holding a list of items.
 * @param items list of items
 */
class ItemList(val items: List<*>) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ItemList) return false

        if (items != other.items) return false

        return true
    }

    override fun hashCode(): Int {
        return items.hashCode()
    }
}
