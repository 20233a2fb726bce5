package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.MonitorConditionUpdate
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

/**
 * Updates one price-monitoring condition, identified by Commkey and ConditionId, with a new
 * operator and deal price, and returns the server's reply as a MonitorConditionUpdate. StrategyId
 * is always 1, and the request path comes from AppRequest.Path.
 */
class UpdatePriceConditionRequest(guid: String, authToken: String, targetId: String, conditionId: Long, operator: Int, dealPrice: Double): IISRequest.DataInterface<MonitorConditionUpdate> {
    override val body: String? = null
    override val params: List<Pair<String, Any>> = listOf(
            "AppId" to IISRequest.appId,
            "Guid" to guid,
            "AuthToken" to authToken,
            "Commkey" to targetId,
            "ConditionId" to conditionId,
            "StrategyId" to 1,
            "Operator" to operator,
            "DealPrice" to dealPrice
    )
    override val deserializer: ResponseDeserializable<MonitorConditionUpdate> = UpdatePriceConditionRequest.Deserializer()
    override val path: String = AppRequest.Path.UPDATE_MONITOR_CONDITION.value
    class Deserializer: IISResponseDeserializable<MonitorConditionUpdate> {
        override fun deserialize(content: String): MonitorConditionUpdate? {
            val gson = Gson()
            // Gson maps the JSON fields straight onto MonitorConditionUpdate. An empty body yields
            // null, and malformed JSON throws because nothing here catches it.
            return gson.fromJson(content, MonitorConditionUpdate::class.java)
        }
    }
}
