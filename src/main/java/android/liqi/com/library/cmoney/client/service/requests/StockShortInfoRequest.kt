/*
 * Describes a request for a data table selected by a DtNo code and sent with fixed parameter
 * strings; its deserializer reduces the table rows to the set of stock ids found in one column.
 */
package android.liqi.com.library.cmoney.client.service.requests

import com.google.gson.GsonBuilder

class StockShortInfoRequest(private val dtNo: IISRequest.DtNo) : IISRequest.DataInterface<HashSet<String>> {
    override val body: String? = null
    override val path: String
        get() = IISRequest.Path.GETDTNODATA.value
    override val params: List<Pair<String, Any>>
        get() = listOf(
            Pair("action", IISRequest.Action.GETDTNODATA.value),
            Pair("DtNo", dtNo.code),
            Pair("ParamStr", "SPMode=2;DTMode=0;NullReplace=0;CaptionMode=0;CacheTime=30;"),
            Pair("AssignSPID", ""),
            Pair("KeyMap", ""),
            Pair("FilterNo", 0)
        )
    override val deserializer: IISResponseDeserializable<HashSet<String>> = Deserializer()

    class Deserializer : IISResponseDeserializable<HashSet<String>> {
        // Column of each data row that holds the stock id
        private val stockIdIndex = 2

        override fun deserialize(content: String): HashSet<String> {
            val gson = GsonBuilder().create()
            val stockShortInfo = gson.fromJson(content, StockShortInfoCollection::class.java)
            // Rows with fewer than three entries are dropped and repeated ids collapse into one;
            // e.g. row ["a", "b", "2330"] yields "2330".
            return stockShortInfo.Data.map { if (it.size > stockIdIndex) it[stockIdIndex] else null}.filterNotNull().toHashSet()
        }
    }

}
