/*
 * Describes the request that asks for a stock's trend on the MOBILECODE path. The constructor
 * arguments are used only to build the params, and the reply is reduced to a success flag.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.service.deserializers.JsonObjectDeserializer
import android.liqi.com.library.cmoney.client.service.requests.IISRequest.Action
import android.liqi.com.library.cmoney.client.service.requests.IISRequest.Path
import android.liqi.com.library.cmoney.client.service.requests.IISRequest.Companion.appId

/**
 *  詢問股票的趨勢
 */
class AskForStockTrendRequest (stockID: String, guid: String, authToken: String) :
    IISRequest.DataInterface<Boolean> {
    override val params: List<Pair<String, Any>> = listOf(
        "action" to Action.ASKFORSTOCKTREND.value,
        "guid" to guid,
        "authtoken" to authToken,
        "appId" to appId,
        "StockId" to stockID
    )
    override val body: String? = null

    class Deserializer : IISResponseDeserializable<Boolean> {
        override fun deserialize(content: String): Boolean {
            // Yields false when parsing gives null or the object has no IsSuccess key; otherwise
            // it returns that key's boolean value.
            return JsonObjectDeserializer().deserialize(content)?.get("IsSuccess")?.asBoolean ?: false
        }
    }

    override val deserializer: Deserializer = Deserializer()
    override val path = Path.MOBILECODE.value
}
