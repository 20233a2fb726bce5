/*
 * Builds a request for one stock's instant trading data, sending the code and status code of a
 * SymbolStockDetail, plus the app id, guid and auth token, as query parameters to the instant
 * trading path. The Deserializer holds the same SymbolStockDetail given to the request. The caller
 * therefore gets back that original object after processStockDetailUpdate has merged the parsed
 * reply into it, not a new instance.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.SymbolStockDetail
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.GsonBuilder
import java.util.Date
import android.liqi.com.library.cmoney.client.service.requests.IISRequest.Action
import android.liqi.com.library.cmoney.client.service.requests.IISRequest.Path
import android.liqi.com.library.cmoney.client.service.requests.IISRequest.Companion.appId

internal class GetStockDetailRequest(
        private val stockDetail: SymbolStockDetail,
        val guid: String?,
        val authToken: String?) : IISRequest.DataInterface<SymbolStockDetail> {

    override val path = Path.INSTANTTRADING.value
    override val deserializer: ResponseDeserializable<SymbolStockDetail> = Deserializer(stockDetail)
    override val body: String? = null
    /**
     * A getter, so the list is rebuilt on every read and carries the detail's current code and
     * statusCode; guid and authToken may be null and are passed as null values.
     */
    override val params: List<Pair<String, Any?>>
        get() = listOf(
                Pair("action", Action.GETSTOCKINSTANTDATA.value),
                Pair("commkey", stockDetail.code),
                Pair("statusCodes", stockDetail.statusCode),
                Pair("AppId", appId),
                Pair("Guid", guid),
                Pair("AuthToken", authToken)
        )

    class Deserializer(private val stockDetail: SymbolStockDetail) : IISResponseDeserializable<SymbolStockDetail> {

        override fun deserialize(content: String): SymbolStockDetail {
            val dateDeserializer = DateDeserializer()
            // Gson only fills a temporary SymbolStockDetail here, with Date fields parsed by
            // DateDeserializer; this object is never returned itself.
            val newData = GsonBuilder()
                    .registerTypeAdapter(Date::class.java, dateDeserializer)
                    .create()
                    .fromJson(content, SymbolStockDetail::class.java)

            // Merge the fresh values into the existing detail and hand that one back
            stockDetail.processStockDetailUpdate(newData)
            return stockDetail
        }
    }
}
