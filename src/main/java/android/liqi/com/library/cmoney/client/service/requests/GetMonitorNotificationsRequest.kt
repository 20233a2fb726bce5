/*
 * Describes a query to the monitor notification path with a guid and auth token supplied by the
 * caller instead of the shared session; the nested deserializer reads the notification list from
 * the reply's pushSet field.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.MonitorNotification
import android.liqi.com.library.cmoney.client.model.MonitorNotifications
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.GsonBuilder

class GetMonitorNotificationsRequest(val guid: String, val authToken: String) : AppRequest.DataInterface<List<MonitorNotification>> {

    override val body: String? = null

    /**
     * Built anew on each access from the constructor values.
     */
    override val params: List<Pair<String, Any>>
        get() = listOf(
            "AppId" to AppRequest.appId,
            "Guid" to guid,
            "AuthToken" to authToken
        )

    override val deserializer: ResponseDeserializable<List<MonitorNotification>> = Deserializer()

    override val path: String = AppRequest.Path.GET_MONITOR_NOTIFICATIONS.value

    class Deserializer : IISResponseDeserializable<List<MonitorNotification>> {

        override fun deserialize(content: String): List<MonitorNotification>? {
            // A fresh Gson is built on every call, reading date fields with the yyyy-MM-dd
            // HH:mm:ss pattern.
            val gsonBuilder = GsonBuilder()
            gsonBuilder.setDateFormat("yyyy-MM-dd HH:mm:ss")
            val gson = gsonBuilder.create()

            // Null when the reply has no pushSet field.
            return gson.fromJson(content, MonitorNotifications::class.java).pushSet
        }
    }
}
