/*
 * Bridges java.util.Date and JSON for Gson: writing emits the date's toString text, while reading
 * tries epoch milliseconds first and otherwise uses a plain Gson's default Date parsing.
 */
package android.liqi.com.library.cmoney.client.service.deserializers

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer

import java.lang.reflect.Type
import java.util.Date

class DateTypeConverter: JsonSerializer<Date>, JsonDeserializer<Date> {

    override fun serialize(src: Date, srcType: Type, context: JsonSerializationContext): JsonElement {
        return JsonPrimitive(src.toString())
    }

    @Throws(JsonParseException::class)
    override fun deserialize(json: JsonElement, type: Type, context: JsonDeserializationContext): Date {
        return try {
            // A non-numeric string makes asLong throw NumberFormatException, an
            // IllegalArgumentException, which selects the fallback.
            Date(json.asLong)
        } catch (e: IllegalArgumentException) {
            Gson().fromJson(json, Date::class.java)
        }
    }
}
