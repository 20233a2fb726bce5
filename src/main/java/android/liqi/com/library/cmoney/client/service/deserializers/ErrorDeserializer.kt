/*
 * Parses a response body once and reads its nested "Error" object, returning its code, its message
 * or a whole IISError mapped by Gson. Each reader returns null when the body did not parse, lacks
 * an "Error" key, or "Error" is not an object.
 */
package android.liqi.com.library.cmoney.client.service.deserializers

import android.liqi.com.library.cmoney.client.model.IISError

import com.google.gson.Gson
import com.google.gson.JsonObject

class ErrorDeserializer(content: String) {

    /**
     * Null when the content is not valid JSON or not an object.
     */
    val jsonObject: JsonObject? = JsonObjectDeserializer().deserialize(content)

    fun deserializeCode(): Int? {
        if (jsonObject?.has("Error") == true && jsonObject.get("Error").isJsonObject) {
            return jsonObject.getAsJsonObject("Error").get("Code").asInt
        } else {
            return null
        }
    }

    fun deserializeMsg(): String? {
        if (jsonObject?.has("Error") == true && jsonObject.get("Error").isJsonObject) {
            return jsonObject.getAsJsonObject("Error").get("Message").asString
        } else {
            return null
        }
    }

    fun deserialzeIISError(): IISError? {
        if (jsonObject?.has("Error") == true && jsonObject.get("Error").isJsonObject) {
            return Gson().fromJson(jsonObject.getAsJsonObject("Error"), IISError::class.java)
        } else {
            return null
        }
    }
}
