/*
 * Sends an update for one monitor condition on a target: the caller's session, target ID,
 * condition ID, operator and Ma value go with fixed strategy and period values to the app's
 * update-condition path, and Gson maps the reply onto MonitorConditionUpdate.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.MonitorConditionUpdate
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

class UpdateAverageConditionRequest(guid: String, authToken: String, targetId: String, conditionId: Long, operator: Int, ma: Int): IISRequest.DataInterface<MonitorConditionUpdate> {
    /**
     * StrategyId and Period are fixed at 3 and 2; only the other values come from the caller.
     */
    override val params = listOf(
        "AppId" to IISRequest.appId,
        "Guid" to guid,
        "AuthToken" to authToken,
        "Commkey" to targetId,
        "ConditionId" to conditionId,
        "StrategyId" to 3,
        "Operator" to operator,
        "Ma" to ma,
        "Period" to 2
    )
    override val body: String? = null
    override val path: String = AppRequest.Path.UPDATE_MONITOR_CONDITION.value

    class Deserializer: IISResponseDeserializable<MonitorConditionUpdate> {
        override fun deserialize(content: String): MonitorConditionUpdate? {
            return Gson().fromJson(content, MonitorConditionUpdate::class.java)
        }
    }

    override val deserializer: ResponseDeserializable<MonitorConditionUpdate> = Deserializer()
}
