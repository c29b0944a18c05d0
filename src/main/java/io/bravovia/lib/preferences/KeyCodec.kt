/*
 * Turns keys into reversible URL-safe strings: XOR with the same mask twice restores the bytes, so
 * decode undoes encode with the same secret.
 */
package io.bravovia.lib.preferences

import java.util.Base64

/** Encodes preference keys: the key's UTF-8 bytes, each xor-ed with the secret's bytes in turn, in URL-safe Base64. */
object KeyCodec {

    fun encode(secret: String, plain: String): String =
            Base64.getUrlEncoder().withoutPadding().encodeToString(xor(secret, plain.toByteArray()))

    fun decode(secret: String, encoded: String): String =
            String(xor(secret, Base64.getUrlDecoder().decode(encoded)))

    private fun xor(secret: String, bytes: ByteArray): ByteArray {
        val mask = secret.toByteArray()
        // The mask repeats: with a 3-byte secret, byte 4 takes mask byte 1, since 4 % 3 = 1.
        return ByteArray(bytes.size) { (bytes[it].toInt() xor mask[it % mask.size].toInt()).toByte() }
    }
}
