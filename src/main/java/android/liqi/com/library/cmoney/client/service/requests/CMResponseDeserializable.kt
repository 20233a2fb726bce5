/*
 * Adds an authentication check ahead of Fuel's response deserialization. The raw bytes are parsed
 * as JSON. When the top-level object holds an Error object whose Code is listed in authFailCodes,
 * a CMAuthFailException with that error's Message is thrown. Otherwise the work passes to the
 * ResponseDeserializable default.
 */
package android.liqi.com.library.cmoney.client.service.requests

import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import com.google.gson.JsonElement

interface CMResponseDeserializable<out T : Any> : ResponseDeserializable<T> {

    val authFailCodes: List<Int>

    override fun deserialize(response: Response): T {
        val bodyString = String(response.data)
        val json = Gson().fromJson(bodyString, JsonElement::class.java)
        // Arrays and primitives skip the error check entirely.
        if (!json.isJsonObject) {
            return super.deserialize(response)
        }
        val jsonObject = json.asJsonObject

        if(jsonObject.has("Error")
            && jsonObject.get("Error").isJsonObject ) {
            val errorJsonObject = jsonObject.getAsJsonObject("Error")

            if(authFailCodes.contains(errorJsonObject.get("Code").asInt)){
                val description = errorJsonObject.get("Message").asString
                throw CMAuthFailException(description)
            }
        }
        return super.deserialize(response)
    }
}
