/*
 * Describes a query to the monitor condition path, sent with the app id, session guid and auth
 * token and with no headers or body; the nested deserializer maps the whole reply onto
 * MonitorGroup and hands back its condition list.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.MonitorCondition
import android.liqi.com.library.cmoney.client.model.MonitorGroup
import android.liqi.com.library.cmoney.client.service.UserService
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

class GetMonitorConditionsRequest : IISRequest.DataInterface<ArrayList<MonitorCondition>>{

    override val headers: Map<String, String>? = null

    override val body: String? = null

    /**
     * A getter, so the session guid and token are read again on each access rather than fixed at
     * construction.
     */
    override val params: List<Pair<String, Any?>>
        get() = listOf(
            "AppId" to IISRequest.appId,
            "Guid" to UserService.instance.guid,
            "AuthToken" to UserService.instance.authToken
        )

    override val deserializer: ResponseDeserializable<ArrayList<MonitorCondition>> = Deserializer()

    override val path: String = AppRequest.Path.GET_MONITOR_CONDITION.value

    class Deserializer : IISResponseDeserializable<ArrayList<MonitorCondition>> {
        override fun deserialize(content: String): ArrayList<MonitorCondition> {
            // A null content list is thrown as an Exception whose message is the raw reply.
            return Gson().fromJson(content, MonitorGroup::class.java).content ?:throw Exception(content)
        }
    }
}
