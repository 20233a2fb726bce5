/*
 * Parses a response body into a Gson JsonObject, returning null instead of throwing when the text
 * is malformed or not an object; the error and success readers here build on it.
 */
package android.liqi.com.library.cmoney.client.service.deserializers

import android.liqi.com.library.cmoney.client.service.requests.IISResponseDeserializable

import com.google.gson.JsonObject
import com.google.gson.JsonParser

class JsonObjectDeserializer : IISResponseDeserializable<JsonObject> {
    override fun deserialize(content: String): JsonObject? {
        return try {
            JsonParser().parse(content).asJsonObject
        } catch (e: Exception) {
            null
        }
    }
}
