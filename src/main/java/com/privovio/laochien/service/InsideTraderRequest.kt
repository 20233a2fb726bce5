/*
 * Describes a request to the insider-trader endpoint for BasicClient. The Type picks one of three
 * query paths, and the holder amount plus the current user's credentials form a JSON body.
 * Deserializable turns the positional JSON rows of the response into an ArrayMap keyed by stock
 * id. params and headers are null, so the request data travels only in baseHeaders and the body.
 */
package com.privovio.laochien.service

import android.liqi.com.library.cmoney.client.network.BasicClient
import android.liqi.com.library.cmoney.client.service.UserService
import android.util.ArrayMap
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.privovio.laochien.utils.Constant

/**
 * type only selects the path, and holderAmount only goes into the body, as the string under
 * "json".
 */
class InsideTraderRequest(type: Type, holderAmount: Int) : BasicClient.DataInterface<ArrayMap<String, LaoChienInsiderTrader>> {

    override val basePath: String
        get() = "https://mobile.api.example/AdditionInformationRevisit"

    /**
     * The path is fixed at construction from type; the angle-bracketed suffix is literal text in
     * the URL path.
     */
    override val path: String =
        when (type) {
            Type.OVER_BUY_SELL_RATIO -> "/api/GetOtherQuery/int/IEnumerable<LaoChienInsiderOverBuyOverSellRatio>"
            Type.HOLDING_COST -> "/api/GetOtherQuery/int/IEnumerable<LaoChienInsiderHoldingCost>"
            Type.HOLDING_SHARE ->  "/api/GetOtherQuery/int/IEnumerable<LaoChienInsiderHoldingShare>"
        }

    override val params: List<Pair<String, Any?>>? = null

    override val baseHeaders: Map<String, String>
        get() = mapOf("accept" to "*/*", "Content-Type" to "application/json")

    /**
     * Each request gets its own Deserializable instance, which holds no state between calls.
     */
    override val deserializer: ResponseDeserializable<ArrayMap<String, LaoChienInsiderTrader>> =
        Deserializable()

    /**
     * [String]: stock id, [String]: name
     * [double] x 4: the measure of the request's type, 1 to 4 weeks ago
     */
    class Deserializable :
        ResponseDeserializable<ArrayMap<String, LaoChienInsiderTrader>> {
        override fun deserialize(content: String):
                ArrayMap<String, LaoChienInsiderTrader>  {
            // The response is an array of positional rows: [0] stock id, [1] name, [2]..[5] the
            // value of the type's measure 1 to 4 weeks ago. A row shorter than six entries throws.
            val insideTraders = Gson().fromJson(content, JsonArray::class.java)
            // Keyed by stock id, so when two rows share an id the later row replaces the earlier
            // one.
            val result = ArrayMap<String, LaoChienInsiderTrader>()
            insideTraders.forEach {
                val insider = it.asJsonArray
                val id = insider[0].asString
                // A week value that does not parse as a number becomes Double.MIN_VALUE, which is
                // the smallest positive double, not a negative value.
                result[id] = LaoChienInsiderTrader(
                    code = insider[0].asString,
                    name = insider[1].asString,
                    near1Week = insider[2].asString.toDoubleOrNull() ?: Double.MIN_VALUE,
                    near2Week = insider[3].asString.toDoubleOrNull() ?: Double.MIN_VALUE,
                    near3Week = insider[4].asString.toDoubleOrNull() ?: Double.MIN_VALUE,
                    near4Week = insider[5].asString.toDoubleOrNull() ?: Double.MIN_VALUE
                )
            }
            return result
        }
    }

    /**
     * @property OVER_BUY_SELL_RATIO 400張內部大戶揭密API - 買賣比
     * @property HOLDING_COST        400張內部大戶揭密API - 持有成本
     * @property HOLDING_SHARE       400張內部大戶揭密API - 持有張數
     */
    enum class Type {
        OVER_BUY_SELL_RATIO,
        HOLDING_COST,
        HOLDING_SHARE
    }

    /**
     * Built lazily, so UserService's guid and authToken are read on first access rather than at
     * construction. With default Gson, a null guid or token drops that key from the JSON.
     */
    override val body: String by lazy {
        val dataHashMap = mapOf(
            "AppId" to Constant.AppId,
            "Guid" to UserService.getInstance().guid,
            "AuthToken" to UserService.getInstance().authToken,
            "json" to holderAmount.toString()
        )
        // Example: holderAmount 400 yields {"AppId":…,"Guid":…,"AuthToken":…,"json":"400"}, with
        // the amount as a string.
        Gson().toJson(dataHashMap)
    }

    override val headers: Map<String, String>? = null


}
