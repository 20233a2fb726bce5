/*
 * Sends the caller's tracked index codes and their status codes as one poll, then merges the
 * server's tick reply into that same map. The map is shared: it builds the params and is the
 * deserializer's target, so its MarketIndexInfo objects change in place and the same map is
 * returned.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.MarketIndexInfo
import android.liqi.com.library.cmoney.client.service.UserService
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

class PollingMarketIndexInfoRequest(val data: HashMap<String, MarketIndexInfo>): IISRequest.DataInterface<HashMap<String, MarketIndexInfo>> {
    override val path: String = IISRequest.Path.INSTANTTRADING.value
    /**
     * commkeys and statusCodes are comma-joined with the trailing comma dropped, e.g. keys A and B
     * give "A,B," then "A,B"; both walk the same HashMap, so positions line up.
     */
    override val params: List<Pair<String, Any?>> = listOf(
        "action" to IISRequest.Action.GET_INDEX_TICK_INFO.value,
        "commkeys" to data.keys.fold(StringBuilder(), { acc, s -> acc.append("$s,")}).toString().dropLast(1),
        "statusCodes" to data.values.fold(StringBuilder(), { acc, info -> acc.append("${info.statusCode},")}).toString().dropLast(1),
        "AppId" to IISRequest.appId,
        "Guid" to UserService.instance.guid,
        "AuthToken" to UserService.instance.authToken
    )
    override val headers: Map<String, String>? = null
    override val body: String? = null
    override val deserializer: ResponseDeserializable<HashMap<String, MarketIndexInfo>> = Deserializer(data)
    class Deserializer(val data: HashMap<String, MarketIndexInfo>) : IISResponseDeserializable<HashMap<String, MarketIndexInfo>> {
        override fun deserialize(content: String): HashMap<String, MarketIndexInfo> {
            val json = content
            val dataFromServer = Gson().fromJson<DataFromServer>(json, DataFromServer::class.java)

            // Only code 0 returns data; 100003 raises a timeout exception, any other code a
            // general one with the server message.
            when (dataFromServer.responseCode) {
                0 -> {

                    // Server entries whose code is not already a key are skipped, so only
                    // requested indices are updated.
                    dataFromServer.tickInfoSet.forEach { marketIndexFromServer ->
                        data[marketIndexFromServer.code]?.apply {
                            marketClose = dataFromServer.isMarketClose
                        }

                        data[marketIndexFromServer.code]?.apply {
                            // Points are keyed by time, so a repeated time replaces the earlier
                            // point; a null chartDataMap is left untouched.
                            chartDataMap?.putAll(marketIndexFromServer.rowChartData.map { it.time to it}.toMap())
                        }

                        data[marketIndexFromServer.code]?.processInfoUpdate(marketIndexFromServer)

                    }
                    return data
                }
                100003 -> throw CMTimeoutException(dataFromServer.responseMsg)
                else -> throw CMException(dataFromServer.responseMsg)
            }
        }

        private class DataFromServer(
            @SerializedName("IsMarketClosed") var isMarketClose:Boolean = false,
            @SerializedName("ResponseCode") var responseCode: Int = 0,
            @SerializedName("ResponseMsg") var responseMsg: String = "",
            @SerializedName("TickInfoSet") val tickInfoSet: ArrayList<MarketIndexInfo>
        )
    }
}
