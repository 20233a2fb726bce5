/*
 * Builds the request for one international quote, chosen by its key and status code, and turns the
 * JSON reply into an InternationalTickResult. The params are sent to the INTERNATIONAL_TRADING
 * path with no body. The nested Deserializer reads the four status fields first. Only when
 * ResponseCode is 0 does it fill a Tick and its chart points, keyed by time in milliseconds. A
 * code of 100003 raises CMTimeoutException and any other non-zero code raises CMException, both
 * carrying ResponseMsg, so a caller gets a result back only on success.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.MarketIndexInfo
import android.liqi.com.library.cmoney.client.model.api.InternationalTickResult
import android.liqi.com.library.cmoney.client.service.UserService
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import com.google.gson.JsonElement
import java.util.Date

// 國際報盤資訊
class GetInternationalTickRequest(private val commonKey: String, private val statusCode: String) :
    IISRequest.DataInterface<InternationalTickResult> {
    override val path: String = IISRequest.Path.INTERNATIONAL_TRADING.value
    /**
     * Computed on each read, so Guid and AuthToken are taken from UserService.instance whenever
     * the params are built, not when this object is created.
     */
    override val params: List<Pair<String, Any?>>
        get() = listOf(
            Pair("action", IISRequest.Action.GET_INTERNATIONAL_TICKS.value),
            Pair("Commkey", commonKey),
            Pair("StatusCode", statusCode),
            Pair("AppId", IISRequest.appId),
            Pair("Guid", UserService.instance.guid),
            Pair("AuthToken", UserService.instance.authToken)
        )
    override val body: String? = null
    override val deserializer: ResponseDeserializable<InternationalTickResult> = GetInternationalTickRequest.Deserializer()

    class Deserializer : IISResponseDeserializable<InternationalTickResult> {
        override fun deserialize(content: String): InternationalTickResult {
            // Gson's get returns null for a missing key, and the as* call after it then fails, so
            // the reply must carry all four status fields even when it reports an error.
            val json = Gson().fromJson(content, JsonElement::class.java).asJsonObject
            return with(json) {
                val result = InternationalTickResult(
                    isSuccess = get("IsSuccess").asBoolean,
                    responseCode = get("ResponseCode").asInt,
                    responseMsg = get("ResponseMsg").asString,
                    statusCode = get("StatusCode").asString
                )

                // The status object is built before this branch so that ResponseMsg is available
                // to both exceptions.
                when (result.responseCode) {
                    0 -> {
                        // MarketTime, StartTime and EndTime are read as seconds and multiplied by
                        // 1000 because Date takes milliseconds. For example, 1700000000 becomes
                        // 1700000000000.
                        val tick = InternationalTickResult.Tick(
                            code = get("Commkey").asString,
                            prevClose = get("PrevClose").asString,
                            tickTime = Date(get("MarketTime").asLong * 1000),
                            tradingStartTime = Date(get("StartTime").asLong * 1000),
                            tradingEndTime = Date(get("EndTime").asLong * 1000),
                            refPrice = get("RefPr").asString,
                            salePrice = get("SalePr").asString,
                            priceChange = get("PriceChange").asString,
                            quoteChange = get("QuoteChange").asString,
                            openPrice = get("OpenPrice").asString,
                            highestPrice = get("CeilingPrice").asString,
                            lowestPrice = get("LowestPrice").asString,
                            totalVolume = get("TotalQty").asString
                        )
                        // When the code is 0, ChartData must be present as an array; an empty
                        // array leaves chartDataMap empty.
                        val cl = get("ChartData").asJsonArray
                        cl.forEach {
                            // The point's time, converted to milliseconds the same way, serves
                            // both as the map key and as the stored date, so when two points share
                            // a Time only the later one is kept.
                            val time = it.asJsonObject["Time"].asLong * 1000

                            tick.chartDataMap[time] = MarketIndexInfo.ChartData(
                                closePrice = it.asJsonObject["ClosePrice"].asInt,
                                lowestPrice = it.asJsonObject["LowestPrice"].asInt.toDouble(),
                                openPrice = it.asJsonObject["OpenPrice"].asInt.toDouble(),
                                highestPrice = it.asJsonObject["HighestPrice"].asInt.toDouble(),
                                date = time,
                                volumn = it.asJsonObject["Volumn"].asLong
                            )
                        }
                        // The tick is set on the result only on this path.
                        result.tick = tick
                    }
                    100003 -> {
                        throw CMTimeoutException(result.responseMsg)
                    }
                    else -> throw CMException(result.responseMsg)
                }
                // Reached only for code 0, since every other branch throws.
                result
            }
        }
    }
}
