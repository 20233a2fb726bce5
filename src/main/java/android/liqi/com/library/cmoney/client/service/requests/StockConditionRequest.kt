/*
 * Builds a GET_SIGNALS request from the caller's guid and auth token plus the app id, and parses
 * the reply straight into SignalData.
 */
package android.liqi.com.library.cmoney.client.service.requests

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

class StockConditionRequest(guid: String, authToken: String):
        AppRequest.DataInterface<SignalData> {
    override val deserializer: ResponseDeserializable<SignalData> = Deserializer()

    override val path: String = AppRequest.Path.GET_SIGNALS.value

    override val body: String? = null
    override val params: List<Pair<String, Any?>> = listOf(
            Pair("AppId", AppRequest.appId),
            Pair("Guid", guid),
            Pair("AuthToken", authToken)
    )

    /**
     * No response code is checked here; the JSON is mapped onto SignalData as it is.
     */
    class Deserializer : IISResponseDeserializable<SignalData> {
        override fun deserialize(content: String): SignalData {
            return Gson().fromJson(content, SignalData::class.java)
        }
    }
}
