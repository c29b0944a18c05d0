package io.bravovia.lib.keys

/** JSON field names of the stored records. */
object KeyNames {

    /** The field name of a logical name in the given store version: every version uses the logical name. */
    fun resolve(name: String, version: Int): String = name
}
