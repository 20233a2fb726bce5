/*
 * Asks the server for the "Amount" figure for one stock ID and returns it as an Int.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.service.deserializers.JsonObjectDeserializer

class GetAskStockTrendAmountRequest(
    stockID: String,
    guid: String,
    authToken: String
) : IISRequest.DataInterface<Int> {

    override val body: String? = null

    override val path: String
        get() = IISRequest.Path.MOBILECODE.value

    /**
     * Unlike GetArticleRequest, these params are built once at construction. They use the key
     * spellings "appId" and "StockId".
     */
    override val params: List<Pair<String, Any>> = listOf<Pair<String, Any>>(
        "action" to IISRequest.Action.GETASKSTOCKTRENDAMOUNT.value,
        "guid" to guid,
        "authtoken" to authToken,
        "appId" to IISRequest.appId,
        "StockId" to stockID
    )

    override val deserializer = Deserializer()

    class Deserializer : IISResponseDeserializable<Int> {
        override fun deserialize(content: String): Int {
            // Returns 0 when the content yields null or has no "Amount", so a missing value reads
            // the same as a real zero.
            return JsonObjectDeserializer().deserialize(content)?.get("Amount")?.asInt ?: 0
        }
    }
}
