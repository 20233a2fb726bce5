/*
 * Builds a GETDTNODATA query for table 4029982 that is scoped to one code, and turns the reply
 * into a list of dated rows. The params getter places the code inside ParamStr. The nested
 * Deserializer parses the content as a JSON object, walks its "Data" array, and maps each row
 * array by position into DtNoObject.Data4029982.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.api.DtNoObject
import android.liqi.com.library.cmoney.client.service.deserializers.JsonObjectDeserializer
import android.liqi.com.library.extension.toDate

import com.github.kittinunf.fuel.core.ResponseDeserializable

import java.util.ArrayList

class GetDtNo4029982Request(val code: String) : IISRequest.DataInterface<ArrayList<DtNoObject.Data4029982>> {
    override val path = IISRequest.Path.GETDTNODATA.value
    /**
     * This is a getter, so the list is rebuilt on every read; for code "2330", ParamStr becomes
     * "SPMode=0;DTMode=0;AssignID=2330;" while the separate AssignID entry stays empty.
     */
    override val params
        get() = listOf(
            "action" to IISRequest.Action.GETDTNODATA.value,
            "DtNo" to "4029982",
            "ParamStr" to "SPMode=0;DTMode=0;AssignID=${code};",
            "AssignID" to "",
            "KeyMap" to "",
            "FilterNo" to 0
        )
    override val body: String? = null

    override val deserializer: ResponseDeserializable<ArrayList<DtNoObject.Data4029982>> = Deserializer()
    class Deserializer : IISResponseDeserializable<ArrayList<DtNoObject.Data4029982>> {
        override fun deserialize(content: String): ArrayList<DtNoObject.Data4029982> {
            // The content must parse to an object that holds a "Data" array, because the !! and
            // the forEach below have no fallback.
            val array = JsonObjectDeserializer().deserialize(content)!!.getAsJsonArray("Data")
            val list = ArrayList<DtNoObject.Data4029982>()
            array.forEach {
                it.asJsonArray.apply {
                    // Column 0 carries the date as yyyyMMdd text, for example "20240105"; columns
                    // 1 to 4 are kept as raw strings and are not converted to numbers.
                    val date = get(0).asString.toDate("yyyyMMdd")
                    // Rows whose date cannot be parsed are skipped
                    if (date != null) {
                        list.add(
                            DtNoObject.Data4029982(
                                date = date,
                                foreign = get(1).asString,
                                investment = get(2).asString,
                                dealer = get(3).asString,
                                dealerHedging = get(4).asString
                            )
                        )
                    }
                }
            }
            // Rows keep the order of the response, and an empty Data array yields an empty list.
            return list
        }
    }
}
