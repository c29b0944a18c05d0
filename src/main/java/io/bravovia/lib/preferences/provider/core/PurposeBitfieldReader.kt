/*
 * Opens named app-private preference files through a context set once at start.
 */
package io.bravovia.lib.preferences.provider.core

import android.content.Context
import android.content.SharedPreferences

/** Opens the library's preferences files. */
object PurposeBitfieldReader {

    /** The application context; the library sets it when it starts, before any store reads. */
    lateinit var context: Context

    /**
     * Called before context is set, this throws UninitializedPropertyAccessException.
     */
    fun read(name: String): SharedPreferences =
            context.getSharedPreferences(name, Context.MODE_PRIVATE)
}
