/*
 * Describes one call for data set 6344353 for a single code and turns the reply into a list of
 * date, monthly average price and per entries. The params getter builds the query from code. The
 * nested Deserializer reads the reply's "Data" array row by row and drops rows it cannot use.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.api.DtNoObject
import android.liqi.com.library.cmoney.client.service.deserializers.JsonObjectDeserializer
import android.liqi.com.library.extension.toDate

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.JsonArray

/**
 * 財務說明數據
 */
class GetDtNo6344353Request(
    val code: String,
): IISRequest.DataInterface<ArrayList<DtNoObject.Data6344353>> {

    override val path: String = IISRequest.Path.GETDTNODATA.value

    override val body: String? = null

    /**
     * Being a getter, the list is rebuilt on each read, and code is placed into the AssignID entry
     * of ParamStr.
     */
    override val params: List<Pair<String, Any?>>
        get() = listOf(
            "action" to IISRequest.Action.GETDTNODATA.value,
            "DtNo" to "6344353",
            "ParamStr" to "AssignID=$code;DTMode=0;DTRange=72;DTOrder=1;MajorTable=M002;MTPeriod=6;MTDurationOP=2;",
            "KeyMap" to "",
            "FilterNo" to 0,
        )

    override val deserializer: ResponseDeserializable<ArrayList<DtNoObject.Data6344353>> = Deserializer()

    class Deserializer : IISResponseDeserializable<ArrayList<DtNoObject.Data6344353>> {
        override fun deserialize(content: String): ArrayList<DtNoObject.Data6344353> {

            // The !! makes a null result from JsonObjectDeserializer throw NullPointerException,
            // so the whole reply fails rather than giving an empty list.
            val jsonObject = JsonObjectDeserializer().deserialize(content)!!
            val arrayData: JsonArray = jsonObject.getAsJsonArray("Data")

            val resultList = ArrayList<DtNoObject.Data6344353>()
            arrayData.forEach { data ->
                val row = data.asJsonArray

                // rows are expected to be [date, monthAvgPrice, per]
                if (row.size() != 3) return@forEach

                // A row whose first cell toDate cannot read is dropped, but unreadable numbers
                // below become 0f. So a row of a readable date, "n/a" and "12.5" is kept with
                // price 0f and per 12.5f.
                val date = row.get(0).asString.toDate("yyyyMMdd") ?: return@forEach
                val monthAvgPrice = row.get(1).asString.toFloatOrNull() ?: 0f
                val per = row.get(2).asString.toFloatOrNull() ?: 0f

                resultList += DtNoObject.Data6344353(
                    date = date,
                    monthAvgPrice = monthAvgPrice,
                    per = per
                )
            }
            return resultList
        }
    }
}
