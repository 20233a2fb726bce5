/*
 * Queries table 4160819 for one code and converts the reply into dated rows of holder-category
 * figures. The params getter puts the code in ParamStr and sends an empty AssignSPID entry where
 * the sibling requests send AssignID. The Deserializer takes the "Data" array from the parsed JSON
 * object and builds a DtNoObject.Data4160819 for each row whose date parses.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.api.DtNoObject
import android.liqi.com.library.cmoney.client.service.deserializers.JsonObjectDeserializer
import android.liqi.com.library.extension.toDate

import com.github.kittinunf.fuel.core.ResponseDeserializable

import java.util.ArrayList

class GetDtNo4160819Request(val code: String) : IISRequest.DataInterface<ArrayList<DtNoObject.Data4160819>> {
    override val path = IISRequest.Path.GETDTNODATA.value
    /**
     * The key here is AssignSPID, not AssignID, so the code reaches the server only through
     * ParamStr, for example "SPMode=0;DTMode=0;AssignID=2330;".
     */
    override val params
        get() = listOf(
            "action" to IISRequest.Action.GETDTNODATA.value,
            "DtNo" to "4160819",
            "ParamStr" to "SPMode=0;DTMode=0;AssignID=${code};",
            "AssignSPID" to "",
            "KeyMap" to "",
            "FilterNo" to 0
        )
    override val body: String? = null

    override val deserializer: ResponseDeserializable<ArrayList<DtNoObject.Data4160819>> = Deserializer()
    class Deserializer : IISResponseDeserializable<ArrayList<DtNoObject.Data4160819>> {
        override fun deserialize(content: String): ArrayList<DtNoObject.Data4160819> {
            // The content must be a JSON object with a "Data" array, because the !! gives no
            // fallback.
            val array = JsonObjectDeserializer().deserialize(content)!!.getAsJsonArray("Data")
            val list = ArrayList<DtNoObject.Data4160819>()
            array.forEach {
                it.asJsonArray.apply {
                    val date = get(0).asString.toDate("yyyyMMdd")
                    // Rows whose date cannot be parsed are skipped
                    if (date != null) {
                        // Columns 1 to 3 and column 7 are read while columns 4 to 6 are ignored,
                        // so each row needs at least eight elements.
                        list.add(
                            DtNoObject.Data4160819(
                                date = date,
                                major = get(1).asString,
                                corporation = get(2).asString,
                                bigInvestors = get(3).asString,
                                smallInvestors = get(7).asString
                            )
                        )
                    }
                }
            }
            return list
        }
    }
}
