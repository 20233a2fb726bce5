package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.api.KLineData
import android.liqi.com.library.cmoney.client.service.deserializers.JsonObjectDeserializer
import android.liqi.com.library.utility.EnumHelper
import com.github.kittinunf.fuel.core.ResponseDeserializable
import java.util.TreeMap

/**
 *  This request requires a [stockId] and a [range],
 *  which returns a TreeMap of KLineData whose keys are date/time.
 *  It uses the action [ChipKRequest.Action.GET_INDEX_K_DATA] and no DtNo.
 */
class GetHistoricalKLineDataRequest(
    val stockId: String,
    val range: EnumHelper.KLineTimeRange,
    val guid: String?,
    val authToken: String?
) : ChipKRequest.DataInterface<TreeMap<String, KLineData>> {
    override val deserializer: ResponseDeserializable<TreeMap<String, KLineData>> = Deserializer(range)

    override val path: String = ChipKRequest.Path.GET_DTNO_DATA.value

    override val body: String?
        get() = null

    override val params: List<Pair<String, Any?>>
        get() = listOf<Pair<String, Any?>>(
            Pair("action", ChipKRequest.Action.GET_INDEX_K_DATA.value),
            Pair("CommKey", stockId),
            Pair("TimeRange", range.value),
            Pair("AppId", ChipKRequest.appId),
            Pair("Guid", guid),
            Pair("AuthToken", authToken)
        )

    /**
     * Deserializes the response data into TreeMap<String, KLineData>,
     * keyed by the date/time of each row.
     */
    class Deserializer(range: EnumHelper.KLineTimeRange) :
        IISResponseDeserializable<TreeMap<String, KLineData>>{
        override fun deserialize(content: String): TreeMap<String, KLineData> {
            val treeMap = TreeMap<String, KLineData>()
            // Unparsable content or a missing Data array throws instead of yielding an empty map.
            val jsonObject = JsonObjectDeserializer().deserialize(content)!!
            val data = jsonObject["Data"].asJsonArray
            for (item in data) {
                // Columns are not in field order: 5 is updownRatio, 8 is totalVolume and 9 is updown, while 6
                // and 7 are never read. A row with fewer than ten entries throws.
                val shares = item.asJsonArray
                // TreeMap sorts keys as strings, so rows come out in time order only if every
                // date/time key has the same fixed-width format. A repeated key keeps the last
                // row.
                treeMap[shares[0].asString] = KLineData(
                    dateString = shares[0].asString,
                    open = shares[1].asString,
                    high = shares[2].asString,
                    low = shares[3].asString,
                    close = shares[4].asString,
                    totalVolume = shares[8].asString,
                    updown = shares[9].asString,
                    updownRatio = shares[5].asString
                )
            }
            return treeMap
        }
    }
}
