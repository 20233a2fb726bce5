/*
 * Requests shareholding-ratio data for one stock and returns the summaries in a TreeMap keyed by
 * date string. The request parameters carry the stock id, guid and auth token, and the guid and
 * token may be null. The deserializer walks the "Data" array, where each row is an array of four
 * strings: date, total holding, available shares and percentage. Empty strings are stored as null.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.api.ShareholdingRatioSummary
import android.liqi.com.library.cmoney.client.service.deserializers.JsonObjectDeserializer
import com.github.kittinunf.fuel.core.ResponseDeserializable
import java.util.TreeMap

class GetShareHoldingRatioRequest(
    val stockId: String,
    val guid: String?,
    val authToken: String?
) : ChipKRequest.DataInterface<TreeMap<String, ShareholdingRatioSummary>> {

    override val body: String? = null
    override val path = ChipKRequest.Path.GET_DTNO_DATA.value
    override val deserializer: ResponseDeserializable<TreeMap<String, ShareholdingRatioSummary>> = Deserializer()
    /**
     * The getter builds a new list on every read, so it always reflects the current property
     * values.
     */
    override val params: List<Pair<String, Any?>>
        get() = listOf(
            "action" to ChipKRequest.Action.GET_DATA.value,
            "stockId" to stockId,
            "type" to ChipKRequest.DataType.SHAREHOLDING_RATIO.value,
            "AppId" to ChipKRequest.appId,
            "Guid" to guid,
            "AuthToken" to authToken
        )

    class Deserializer : IISResponseDeserializable<TreeMap<String, ShareholdingRatioSummary>> {

        override fun deserialize(content: String): TreeMap<String, ShareholdingRatioSummary> {
            val ratios = TreeMap<String, ShareholdingRatioSummary>()
            val response = JsonObjectDeserializer().deserialize(content)!!
            // Each element of "Data" must itself be an array with at least four entries.
            response["Data"].asJsonArray.forEach {
                it.asJsonArray.let {
                    val date = it[0].asString
                    val totalHolding = it[1].asString?.takeIf { it.isNotEmpty() }
                    val availableShares = it[2].asString?.takeIf { it.isNotEmpty() }
                    val percentage = it[3].asString?.takeIf { it.isNotEmpty() }

                    // A later row with the same date replaces the earlier one. The TreeMap orders
                    // keys as strings, which is chronological only when all dates share one
                    // fixed-width format.
                    ratios[date] = ShareholdingRatioSummary(
                        date,
                        totalHolding,
                        availableShares,
                        percentage
                    )
                }
            }
            return ratios
        }
    }
}
