/*
 * Builds a request for the tick info of the market indexes named in commonKeys and turns the
 * server's JSON reply into a map keyed by each index's code. The params list is filled once, at
 * construction. At that moment it reads the app id, plus the guid and auth token from UserService.
 * Deserializer parses the reply into DataFromServer and copies the reply-level market-closed,
 * success and response-code values onto every entry. It also rescales each chart point's time.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.MarketIndexInfo
import android.liqi.com.library.cmoney.client.service.UserService
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

/**
 * Requests the tick info of market indexes.
 */
class RequestIndexTickInfo(private val commonKeys: List<String>,
                           private val statusCodes: List<String>) : IISRequest.DataInterface<HashMap<String, MarketIndexInfo>> {

    override val deserializer: ResponseDeserializable<HashMap<String, MarketIndexInfo>> = Deserializer()

    override val path: String = IISRequest.Path.INSTANTTRADING.value

    override val body: String? = null
    override val headers: Map<String, String>? = null

    // Built once, so the guid and token are the ones current at construction
    override val params: List<Pair<String, Any?>> = listOf(
            Pair("action", IISRequest.Action.GET_INDEX_TICK_INFO.value),
            Pair("commkeys", commonKeys.joinToString(",")),
            Pair("statusCodes", statusCodes.joinToString(",")),

            Pair("AppId", IISRequest.appId),
            Pair("Guid", UserService.instance.guid),
            Pair("AuthToken", UserService.instance.authToken)

    )

    class Deserializer : IISResponseDeserializable<HashMap<String, MarketIndexInfo>> {

        override fun deserialize(content: String): HashMap<String, MarketIndexInfo> {

            val server = Gson().fromJson(content, DataFromServer::class.java)

            val results = HashMap<String, MarketIndexInfo>()
            // A code of 0 is the only path that returns data. 100003 raises CMTimeoutException and
            // any other code raises CMException, both with the server's message, so callers get
            // either the map or an exception.
            when (server.responseCode) {
                0 -> {
                    val tickInfoSet = server.tickInfoSet

                    for (one in tickInfoSet) {
                        one.marketClose = server.isMarketClose
                        one.success = server.isSuccess
                        one.responseCode = server.responseCode

                        // Server sends seconds; convert to milliseconds
                        for (time in one.rowChartData) {
                            // This changes the parsed entry in place, so a time of 1,700,000,000
                            // becomes 1,700,000,000,000.
                            time.time = time.time * 1000
                        }

                        // When two entries share a code, the later one replaces the earlier, so
                        // the map keeps the last one in the set.
                        results[one.code] = one
                    }
                }
                100003 -> {
                    throw CMTimeoutException(server.responseMsg)
                }
                else -> throw CMException(server.responseMsg)
            }

            return results
        }

        // Gson maps the JSON keys named by SerializedName onto these fields. Only TickInfoSet is
        // carried into the results list.
        private class DataFromServer(
                @SerializedName("IsSuccess") var isSuccess: Boolean = false,
                @SerializedName("IsMarketClosed") var isMarketClose: Boolean = false,
                @SerializedName("ResponseCode") var responseCode: Int = 0,
                @SerializedName("ResponseMsg") var responseMsg: String = "",

                @SerializedName("TickInfoSet") val tickInfoSet: ArrayList<MarketIndexInfo>
        )
    }
}
