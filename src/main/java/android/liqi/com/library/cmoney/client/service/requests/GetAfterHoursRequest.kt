/*
 * Fetches the after-hours trading time. The params getter builds the action, app id, guid and auth
 * token as query pairs for the instant-trading path, with no body. The nested Deserializer reads
 * the response's JSON "Date" string into a Date.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.extension.toDate
import com.google.gson.Gson
import com.google.gson.JsonObject
import java.util.Date

class GetAfterHoursRequest(
    private val guid: String,
    private val authToken: String
) : IISRequest.DataInterface<Date> {

    /**
     * This is a getter, so the list is rebuilt on every read.
     */
    override val params: List<Pair<String, Any>>
        get() = listOf<Pair<String, Any>>(
            "action" to IISRequest.Action.GETAFTERHOURSTIME.value,
            "AppId" to IISRequest.appId,
            "Guid" to guid,
            "AuthToken" to authToken
        )
    override val path: String = IISRequest.Path.INSTANTTRADING.value
    override val body: String? = null
    override val deserializer: IISResponseDeserializable<Date> = Deserializer()

    class Deserializer : IISResponseDeserializable<Date> {
        // Falls back to the current time when the date cannot be parsed
        override fun deserialize(content: String): Date {
            val gson = Gson()
            // The code throws if the response has no "Date" member or it is not a string. Only a
            // null from toDate reaches the fallback.
            return gson.fromJson(content, JsonObject::class.java)
                .get("Date")
                .asString
                .toDate("yyyy-MM-dd'T'HH:mm:ss") ?: Date()
        }
    }
}
