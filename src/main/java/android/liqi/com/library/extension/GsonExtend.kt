/*
 * Lets Gson parse a string or a JsonElement into a reified type without passing its class
 * explicitly.
 */
package android.liqi.com.library.extension

import com.google.gson.Gson
import com.google.gson.JsonElement

inline fun <reified T> Gson.fromJson(json: String): T {
    return fromJson(json, T::class.java)
}

inline fun <reified T> Gson.fromJson(json: JsonElement): T {
    return fromJson(json, T::class.java)
}
