/*
 * Fetches the data set for one fixed DtNo and turns its table-style JSON reply into a map of
 * DtNo13962078 objects. The request half fills the IISRequest.DataInterface contract with path,
 * params and no body, using the guid and authToken given at construction. The nested
 * Deserializable reads the Data rows and builds one object per row.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.DtNo13962078

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

class GetDtNo13962078Request constructor(val guid: String?, val authToken: String?) : IISRequest.DataInterface<HashMap<String, DtNo13962078>> {
    override val body: String? = null

    override val deserializer: ResponseDeserializable<HashMap<String, DtNo13962078>> = Deserializable()

    override val path: String = IISRequest.Path.GETDTNODATA.value
    /**
     * This is a getter, so the list is rebuilt on every read. A null guid or authToken is passed
     * on as a null value.
     */
    override val params: List<Pair<String, Any?>>
        get() = listOf(
                Pair("action", IISRequest.Action.GETDTNODATA.value),
                Pair("DtNo", 13962078),
                Pair("ParamStr", "SPMode=2;DTMode=0;"),
                Pair("FilterNo", 0),
                Pair("AppId", IISRequest.appId),
                Pair("Guid", guid),
                Pair("AuthToken", authToken)
        )

    class Deserializable : ResponseDeserializable<HashMap<String, DtNo13962078>> {
        override fun deserialize(content: String): HashMap<String, DtNo13962078>? {
            val data = Gson().fromJson(content, DtNoData::class.java)

            val map = HashMap<String, DtNo13962078>()
            // Each row is a list of strings read by position, and columns 1 and 5 are not used. A
            // row with fewer than 11 entries throws on indexing.
            data.content.forEach {
                val dtNo = DtNo13962078(it[0]).apply {
                    // Cells that do not parse become null. For example "3.5" gives 3.5, while ""
                    // or "-" gives null.
                    latestYieldRate = it[2].toDoubleOrNull()
                    secondNewYieldRate = it[3].toDoubleOrNull()
                    totalCashDividend = it[4].toFloatOrNull()
                    closePrice = it[6].toFloatOrNull()
                    totalDividend10YearAvg = it[7].toFloatOrNull()
                    secondNewTotalCashDividend = it[8].toFloatOrNull()
                    totalStockDividend = it[9].toFloatOrNull()
                    secondNewTotalStockDividend = it[10].toFloatOrNull()
                }
                // The map is keyed by targetId, so a later row with the same id replaces the
                // earlier one.
                map[dtNo.targetId] = dtNo
            }

            return map
        }

        private data class DtNoData(@SerializedName("Data") val content: List<List<String>> = listOf())
    }
}
