/*
 * Wraps a SharedPreferences so keys pass through KeyCodec with the secret before they reach the
 * delegate, while values and all other calls go through unchanged. Reads, contains and the wrapped
 * Editor encode alike, so a key written here is found again only through a wrapper holding the
 * same secret; getAll decodes the keys back.
 */
package io.bravovia.lib.preferences

import android.content.SharedPreferences

/** Preferences kept in delegate under keys encoded by keyCodec with the given secret; values are kept as they are. */
class EncryptedPreferences(val delegate: SharedPreferences, private val secret: String) : SharedPreferences by delegate {

    val keyCodec = KeyCodec

    fun encryptionKey(): String = secret

    /**
     * Every read and write goes through here; a null key fails with NullPointerException before
     * the delegate is reached.
     */
    private fun encoded(key: String?): String = keyCodec.encode(secret, key!!)

    /**
     * Every key in the delegate must be one encoded here: a key that is not URL-safe Base64 makes
     * the decoder throw IllegalArgumentException.
     */
    override fun getAll(): Map<String, *> = delegate.all.mapKeys { keyCodec.decode(secret, it.key) }

    override fun getString(key: String?, defValue: String?): String? = delegate.getString(encoded(key), defValue)

    override fun getStringSet(key: String?, defValues: Set<String>?): Set<String>? =
            delegate.getStringSet(encoded(key), defValues)

    override fun getInt(key: String?, defValue: Int): Int = delegate.getInt(encoded(key), defValue)

    override fun getLong(key: String?, defValue: Long): Long = delegate.getLong(encoded(key), defValue)

    override fun getFloat(key: String?, defValue: Float): Float = delegate.getFloat(encoded(key), defValue)

    override fun getBoolean(key: String?, defValue: Boolean): Boolean = delegate.getBoolean(encoded(key), defValue)

    override fun contains(key: String?): Boolean = delegate.contains(encoded(key))

    /**
     * The wrapper editor is needed because the delegate's own editor would store plain keys.
     */
    override fun edit(): SharedPreferences.Editor = Editor(delegate.edit())

    private inner class Editor(private val editor: SharedPreferences.Editor) : SharedPreferences.Editor by editor {

        // Kotlin's apply returns this wrapper, so chained calls keep encoding keys; commit() and
        // apply() pass straight to the delegate's editor.
        override fun putString(key: String?, value: String?) = apply { editor.putString(encoded(key), value) }

        override fun putStringSet(key: String?, values: Set<String>?) = apply { editor.putStringSet(encoded(key), values) }

        override fun putInt(key: String?, value: Int) = apply { editor.putInt(encoded(key), value) }

        override fun putLong(key: String?, value: Long) = apply { editor.putLong(encoded(key), value) }

        override fun putFloat(key: String?, value: Float) = apply { editor.putFloat(encoded(key), value) }

        override fun putBoolean(key: String?, value: Boolean) = apply { editor.putBoolean(encoded(key), value) }

        override fun remove(key: String?) = apply { editor.remove(encoded(key)) }

        // Overridden only so a chain keeps returning the wrapper; clearing involves no key.
        override fun clear() = apply { editor.clear() }
    }
}
