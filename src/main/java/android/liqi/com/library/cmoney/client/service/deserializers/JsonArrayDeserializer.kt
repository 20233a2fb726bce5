/*
 * Parses a response body into a Gson JsonArray, returning null instead of throwing when the text
 * is malformed or its top-level value is not an array.
 */
package android.liqi.com.library.cmoney.client.service.deserializers

import android.liqi.com.library.cmoney.client.service.requests.IISResponseDeserializable

import com.google.gson.JsonArray
import com.google.gson.JsonParser

class JsonArrayDeserializer : IISResponseDeserializable<JsonArray> {
    override fun deserialize(content: String): JsonArray? {
        return try {
            JsonParser().parse(content).asJsonArray
        } catch (e: Exception) {
            null
        }
    }
}
