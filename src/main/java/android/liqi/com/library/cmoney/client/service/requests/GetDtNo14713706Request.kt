/*
 * Fetches a fixed DtNo data set and turns each reply row into a DtNo14713706 that holds dividend
 * totals and four dates, keyed by its targetId. The request takes no constructor inputs. Its
 * params getter reads guid and authToken from the UserService singleton on every access. The
 * nested Deserializable parses the reply with Gson into a private holder whose Data field defaults
 * to an empty list, then builds one object per row.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.DtNo14713706
import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.extension.toDate

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

class GetDtNo14713706Request constructor() : IISRequest.DataInterface<HashMap<String, DtNo14713706>> {

    override val body: String? = null

    override val deserializer: ResponseDeserializable<HashMap<String, DtNo14713706>> = Deserializable()

    override val path: String = IISRequest.Path.GETDTNODATA.value
    override val params: List<Pair<String, Any?>>
        get() = listOf(
                Pair("action", IISRequest.Action.GETDTNODATA.value),
                Pair("DtNo", "14713706"),
                Pair("ParamStr", "SPMode=2;DTMode=0;"),
                Pair("KeyMap", ""),
                Pair("FilterNo", 0),
                Pair("AppId", IISRequest.appId),
                Pair("Guid", UserService.getInstance().guid),
                Pair("AuthToken", UserService.getInstance().authToken))

    class Deserializable : ResponseDeserializable<HashMap<String, DtNo14713706>> {
        override fun deserialize(content: String): HashMap<String, DtNo14713706>? {
            val requestData = Gson().fromJson(content, DtNoData::class.java)

            val map = HashMap<String, DtNo14713706>()
            // Cells are read by position, and column 1 is skipped. A row with fewer than 9 entries
            // throws on indexing.
            requestData.content.forEach {
                val dtNo = DtNo14713706(it[0]).apply {
                    totalCashDividend = it[2].toFloatOrNull()
                    totalStockDividend = it[3].toFloatOrNull()
                    totalDividend = it[4].toFloatOrNull()
                    // All four date columns go through toDate with the yyyyMMdd pattern, which
                    // means eight digits with no separators.
                    exRightsDate = it[5].toDate("yyyyMMdd")
                    exDividendDate = it[6].toDate("yyyyMMdd")
                    lastYearExRightsDate = it[7].toDate("yyyyMMdd")
                    lastYearExDividendDate = it[8].toDate("yyyyMMdd")
                }
                // A later row with a repeated targetId replaces the earlier one.
                map[dtNo.targetId] = dtNo
            }

            return map
        }

        private data class DtNoData(@SerializedName("Data") val content: List<List<String>> = listOf())
    }
}
