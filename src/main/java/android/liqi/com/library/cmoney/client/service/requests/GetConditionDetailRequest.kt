/*
 * Fetches the detail of one monitoring condition by its id. It sends the app id and the caller's
 * guid and token as query pairs, and Gson maps the whole JSON reply into MonitorConditionDetail.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.MonitorConditionDetail
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

class GetConditionDetailRequest(
    val guid: String,
    val authToken: String,
    val conditionId: Long
) : IISRequest.DataInterface<MonitorConditionDetail> {

    override val body: String? = null

    override val deserializer: ResponseDeserializable<MonitorConditionDetail> = Deserializer()

    /**
     * The path is taken from AppRequest, while the app id in params comes from IISRequest.
     */
    override val path: String = AppRequest.Path.GET_CONDITION_DETAIL.value

    override val params: List<Pair<String, Any?>>
        get() = listOf(
            Pair("AppId", IISRequest.appId),
            Pair("Guid", guid),
            Pair("AuthToken", authToken),
            Pair("ConditionId", conditionId)
        )

    class Deserializer : IISResponseDeserializable<MonitorConditionDetail> {
        override fun deserialize(content: String): MonitorConditionDetail {
            // Gson fills only the fields whose JSON names match MonitorConditionDetail; the other
            // fields keep their defaults.
            return Gson().fromJson(content, MonitorConditionDetail::class.java)
        }
    }
}
