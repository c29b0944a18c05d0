/*
 * Holds two strings, compared by value, but toString keeps Any's default form.
 */
package io.bravovia.lib.pairs

/** Structure for holding a key-value pair of strings. */
data class StringPair(
    val key: String,
    val value: String
) {

    override fun toString(): String = super.toString()
}
