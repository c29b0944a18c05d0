package io.bravovia.lib.json.collect.mappers

import com.google.gson.JsonArray
import com.google.gson.JsonElement

/** One element per item, in list order. */
fun <T> mapToJsonArray(list: List<T>, transform: (T) -> JsonElement): JsonArray =
        JsonArray().apply { list.forEach { add(transform(it)) } }

/** As mapToJsonArray, for a suspending transform. */
suspend fun <T> mapSuspendToJsonArray(list: List<T>, transform: suspend (T) -> JsonElement): JsonArray =
        JsonArray().apply { list.forEach { add(transform(it)) } }
