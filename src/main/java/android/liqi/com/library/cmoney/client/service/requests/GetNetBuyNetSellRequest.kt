package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.api.NetBuySell
import android.liqi.com.library.cmoney.client.service.deserializers.JsonObjectDeserializer
import com.github.kittinunf.fuel.core.ResponseDeserializable
import java.util.TreeMap

/**
 * Unlike GetMonitorTargetRequest, the caller supplies guid and authToken, and either may be null.
 */
class GetNetBuyNetSellRequest (private val stockId: String,
                               val guid: String?,
                               val authToken: String?) : ChipKRequest.DataInterface<TreeMap<String, NetBuySell>> {

    private val pathValue = ChipKRequest.Path.CHIP_K.value

    override val path: String get() {
        return pathValue
    }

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

    override val deserializer: ResponseDeserializable<TreeMap<String, NetBuySell>> =
        Deserializer()

    /**
     * Each row of "Data" holds 24 string columns; the first column is used as the map key.
     */
    class Deserializer : IISResponseDeserializable<TreeMap<String, NetBuySell>> {
        override fun deserialize(content: String): TreeMap<String, NetBuySell> {

            val map: TreeMap<String, NetBuySell> = TreeMap()

            val json = JsonObjectDeserializer().deserialize(content)

            // Throws if the content is not a JSON object or has no "Data" array, instead of
            // returning an empty map.
            val dataJsonArray =  json!!.get("Data").asJsonArray

            dataJsonArray.forEach {
                // Every row must have at least 24 non-null columns, or get/asString throws and the
                // whole response fails. Short rows are not skipped, unlike in
                // GetMonitorTargetRequest.
                val datas = it.asJsonArray
                val code = datas.get(0).asString
                val name = datas.get(1).asString
                val buyS = datas.get(2).asString
                val sellS = datas.get(3).asString
                val netS = datas.get(4).asString
                val weightStrength = datas.get(5).asString
                val nearStrength = datas.get(6).asString
                // All columns stay strings, and none are parsed to numbers here.
                val priceTick = datas.get(7).asString
                val quantityTickS = datas.get(8).asString
                val foregeinBuyS = datas.get(9).asString
                val foregeinSellS = datas.get(10).asString
                val netForeginS = datas.get(11).asString
                val investBuyS = datas.get(12).asString
                val investSellS = datas.get(13).asString
                val netInvestSellS = datas.get(14).asString
                val dealerBuyS = datas.get(15).asString
                val dealerSellS = datas.get(16).asString
                val netDealerSellS = datas.get(17).asString
                val netBuyNetSellS = datas.get(18).asString
                val foregeinBuyAvg = datas.get(19).asString
                val foregeinNetBuyNetSellS = datas.get(20).asString
                val fiveDayBuy = datas.get(21).asString
                val fiveDayNetBuyNetSellS = datas.get(22).asString
                val column23 = datas.get(23).asString

                // A repeated code overwrites the earlier row. TreeMap iterates by code in string
                // order, not in response order.
                map[code] = NetBuySell(code,
                    name,
                    buyS,
                    sellS,
                    netS,
                    weightStrength,
                    nearStrength,
                    priceTick,
                    quantityTickS,
                    foregeinBuyS,
                    foregeinSellS,
                    netForeginS,
                    investBuyS,
                    investSellS,
                    netInvestSellS,
                    dealerBuyS,
                    dealerSellS,
                    netDealerSellS,
                    netBuyNetSellS,
                    foregeinBuyAvg,
                    foregeinNetBuyNetSellS,
                    fiveDayBuy,
                    fiveDayNetBuyNetSellS,
                    column23)
            }

            return map
        }

    }

}
