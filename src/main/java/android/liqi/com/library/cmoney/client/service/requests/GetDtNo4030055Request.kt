/*
 * Requests table 4030055 for one code through the GETDTNODATA path and decodes the reply into
 * margin-trading and short-selling rows. The params getter builds the query on each read and
 * embeds the code in ParamStr. The Deserializer reads the "Data" array of the JSON object, parses
 * column 0 as a yyyyMMdd date, and copies columns 1 to 6 as strings into DtNoObject.Data4030055.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.api.DtNoObject
import android.liqi.com.library.cmoney.client.service.deserializers.JsonObjectDeserializer
import android.liqi.com.library.extension.toDate

import com.github.kittinunf.fuel.core.ResponseDeserializable

import java.util.ArrayList

class GetDtNo4030055Request(val code: String) : IISRequest.DataInterface<ArrayList<DtNoObject.Data4030055>> {
    override val path = IISRequest.Path.GETDTNODATA.value
    /**
     * With code "2330", ParamStr reads "SPMode=0;DTMode=0;AssignID=2330;", and the standalone
     * AssignID is sent empty.
     */
    override val params
        get() = listOf(
            "action" to IISRequest.Action.GETDTNODATA.value,
            "DtNo" to "4030055",
            "ParamStr" to "SPMode=0;DTMode=0;AssignID=${code};",
            "AssignID" to "",
            "KeyMap" to "",
            "FilterNo" to 0
        )
    override val body: String? = null

    override val deserializer: ResponseDeserializable<ArrayList<DtNoObject.Data4030055>> = Deserializer()
    class Deserializer : IISResponseDeserializable<ArrayList<DtNoObject.Data4030055>> {
        override fun deserialize(content: String): ArrayList<DtNoObject.Data4030055> {
            // A null parse result or a missing "Data" member ends deserialization with an
            // exception rather than an empty list.
            val array = JsonObjectDeserializer().deserialize(content)!!.getAsJsonArray("Data")
            val list = ArrayList<DtNoObject.Data4030055>()
            array.forEach {
                it.asJsonArray.apply {
                    val date = get(0).asString.toDate("yyyyMMdd")
                    // Rows whose date cannot be parsed are skipped
                    if (date != null) {
                        // Columns are read strictly by position, so each row needs at least seven
                        // elements, and its text is stored unchanged, for example "-1200" or
                        // "35.2".
                        list.add(
                            DtNoObject.Data4030055(
                                date = date,
                                marginTradingChange = get(1).asString,
                                marginTrading = get(2).asString,
                                shortSellingChange = get(3).asString,
                                shortSelling = get(4).asString,
                                marginFinancingRatio = get(5).asString,
                                DayTradeRatio = get(6).asString
                            )
                        )
                    }
                }
            }
            // The list follows response order, minus the rows whose date did not parse.
            return list
        }
    }
}
