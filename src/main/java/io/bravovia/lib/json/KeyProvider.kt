/*
 * As a fun interface, a lambda from logical name to key can implement it.
 */
package io.bravovia.lib.json

/** Gives the JSON key written for a logical key name. */
fun interface KeyProvider {

    fun key(name: String): String
}
