/*
 * Checks whether the user has already asked for one stock's trend today. The caller supplies the
 * guid and token, which go out as query parameters, and the reply's IsAsked field becomes the
 * result.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.service.deserializers.JsonObjectDeserializer

class IsTodayAskedStockTrendRequest(stockID: String, guid: String, authToken: String): IISRequest.DataInterface<Boolean> {

    override val path = IISRequest.Path.MOBILECODE.value
    override val body: String? = null
    override val params = listOf(
        "action" to IISRequest.Action.ISTODAYASKEDSTOCKTREND.value,
        "guid" to guid,
        "authtoken" to authToken,
        "appId" to IISRequest.appId,
        "StockId" to stockID
    )
    override val deserializer = Deserializer()

    class Deserializer: IISResponseDeserializable<Boolean> {
        override fun deserialize(content: String): Boolean {
            // No parsable object, or no IsAsked key, gives false.
            val res = JsonObjectDeserializer().deserialize(content)?: return false
            return res.get("IsAsked")?.asBoolean?: false
        }
    }
}
