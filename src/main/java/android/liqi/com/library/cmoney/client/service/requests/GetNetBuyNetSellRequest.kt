/*
 * Builds a chip K request that asks for net-buy/net-sell data for one stock, then maps each reply
 * row into a NetBuySell value keyed by its first column. The stock id goes out as the "params"
 * value. The guid and auth token are passed in by the caller instead of being read from a shared
 * session. The Deserializer parses the body into a JSON object, walks its "Data" array, and reads
 * 24 columns by fixed position into the NetBuySell constructor in the same order.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.api.NetBuySell
import android.liqi.com.library.cmoney.client.service.deserializers.JsonObjectDeserializer
import com.github.kittinunf.fuel.core.ResponseDeserializable
import java.util.TreeMap

class GetNetBuyNetSellRequest (private val stockId: String,
                               val guid: String?,
                               val authToken: String?) : ChipKRequest.DataInterface<TreeMap<String, NetBuySell>> {

    private val pathValue = ChipKRequest.Path.CHIP_K.value

    override val path: String get() {
        return pathValue
    }

    /**
     * The getter rebuilds the list on each read. The fundId entry chooses the net buy/net sell
     * dataset within the shared CHIP_K path and action.
     */
    override val params: List<Pair<String, Any?>>?
        get() = listOf(
            Pair("action", ChipKRequest.Action.GET_CHIP_K_DATA.value),
            Pair("fundId", ChipKRequest.FundId.NET_BUY_NET_SELL.value),
            Pair("params", stockId),
            Pair("AppId", ChipKRequest.appId),
            Pair("Guid", guid),
            Pair("AuthToken", authToken)
        )

    override val body: String? = null

    /**
     * Each request gets its own Deserializer, which holds no state between calls.
     */
    override val deserializer: ResponseDeserializable<TreeMap<String, NetBuySell>> =
        Deserializer()

    /**
     * Each row of "Data" holds 24 string columns; the first column is used as the map key.
     */
    class Deserializer : IISResponseDeserializable<TreeMap<String, NetBuySell>> {
        override fun deserialize(content: String): TreeMap<String, NetBuySell> {

            val map: TreeMap<String, NetBuySell> = TreeMap()

            // The !! on the next line throws a NullPointerException if JsonObjectDeserializer
            // returns null for this content.
            val json = JsonObjectDeserializer().deserialize(content)

            val dataJsonArray =  json!!.get("Data").asJsonArray

            dataJsonArray.forEach {
                // Every column is read by index with no length check. A row with fewer than 24
                // entries throws IndexOutOfBoundsException and aborts the whole parse, unlike the
                // monitor-target deserializer, which skips short rows. All values stay as strings.
                // Nothing is converted to a number here, so "1,234" or "--" pass through
                // unchanged.
                val datas = it.asJsonArray
                // This column is both the map key and the first NetBuySell field. Because keys
                // sort as strings, "2023/01/05" comes before "2023/01/10" only while every row
                // uses the same zero-padded format.
                val dateString = datas.get(0).asString
                val foreignInvestorsNetBuySell = datas.get(1).asString
                val foreignInvestorsHoldingShares = datas.get(2).asString
                val investmentTrustNetBuySell = datas.get(3).asString
                val investmentTrustHoldingShares = datas.get(4).asString
                val dealerNetBuySell = datas.get(5).asString
                val dealerHoldingShares = datas.get(6).asString
                val foreignInvestorsHoldingSharesRatio = datas.get(7).asString
                val investmentTrustHoldingSharesRatio = datas.get(8).asString
                val dealerHoldingSharesRatio = datas.get(9).asString
                val institutionalInvestorsNetBuySell = datas.get(10).asString
                val institutionalInvestorsHoldingSharesRatio = datas.get(11).asString
                val institutionalInvestorsHoldingShares = datas.get(12).asString
                val foreignInvestorsHoldingSharesChange = datas.get(13).asString
                val foreignInvestorsNetBuyNetSellAmount = datas.get(14).asString
                val foreignInvestorsHoldingSharesMarketValue = datas.get(15).asString
                val investmentTrustNetBuyNetSellAmount = datas.get(16).asString
                val investmentTrustHoldingSharesMarketValue = datas.get(17).asString
                val dealerNetBuyNetSellAmount = datas.get(18).asString
                val dealerHoldingSharesMarketValue = datas.get(19).asString
                val institutionalInvestorsNetBuyNetSellAmount = datas.get(20).asString
                val institutionalInvestorsHoldingSharesMarketValue = datas.get(21).asString
                val dealerOwned = datas.get(22).asString
                val dealerHedging = datas.get(23).asString

                // A repeated date overwrites the earlier row. TreeMap iterates by date in string
                // order, not in response order.
                map[dateString] = NetBuySell(dateString,
                    foreignInvestorsNetBuySell,
                    foreignInvestorsHoldingShares,
                    investmentTrustNetBuySell,
                    investmentTrustHoldingShares,
                    dealerNetBuySell,
                    dealerHoldingShares,
                    foreignInvestorsHoldingSharesRatio,
                    investmentTrustHoldingSharesRatio,
                    dealerHoldingSharesRatio,
                    institutionalInvestorsNetBuySell,
                    institutionalInvestorsHoldingSharesRatio,
                    institutionalInvestorsHoldingShares,
                    foreignInvestorsHoldingSharesChange,
                    foreignInvestorsNetBuyNetSellAmount,
                    foreignInvestorsHoldingSharesMarketValue,
                    investmentTrustNetBuyNetSellAmount,
                    investmentTrustHoldingSharesMarketValue,
                    dealerNetBuyNetSellAmount,
                    dealerHoldingSharesMarketValue,
                    institutionalInvestorsNetBuyNetSellAmount,
                    institutionalInvestorsHoldingSharesMarketValue,
                    dealerOwned,
                    dealerHedging)
            }

            // An empty "Data" array gives an empty map. Otherwise the map holds one entry per
            // distinct first-column value.
            return map
        }

    }

}
