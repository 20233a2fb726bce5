/*
 * Requests a data table for one stock code and turns each row of the reply's "Data" array into a
 * DtNoObject.Data5334393. The row's date comes from a "yyyyMM" month string, and its other columns
 * are kept as raw strings. Params are rebuilt on each access, and Deserializer runs on the
 * response text.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.api.DtNoObject
import android.liqi.com.library.cmoney.client.service.deserializers.JsonObjectDeserializer
import android.liqi.com.library.extension.toDate
import com.github.kittinunf.fuel.core.ResponseDeserializable
import java.util.ArrayList

class GetDtNo5334393Request(
    val code: String
) : IISRequest.DataInterface<ArrayList<DtNoObject.Data5334393>> {

    override val path: String = IISRequest.Path.GETDTNODATA.value

    /**
     * The code goes inside ParamStr, while the separate "AssignID" field is sent empty. Every
     * value is non-null, so the list is typed Any rather than Any?.
     */
    override val params: List<Pair<String, Any>>
        get() {
            return listOf(
                "action" to IISRequest.Action.GETDTNODATA.value,
                "DtNo" to "5334393",
                "ParamStr" to "SPMode=0;DTMode=0;AssignID=${code};",
                "AssignID" to "",
                "KeyMap" to "",
                "FilterNo" to 0
            )
        }

    override val deserializer: ResponseDeserializable<ArrayList<DtNoObject.Data5334393>> = Deserializer()

    override var body: String? = null
        private set

    class Deserializer : IISResponseDeserializable<ArrayList<DtNoObject.Data5334393>> {

        override fun deserialize(content: String): ArrayList<DtNoObject.Data5334393> {
            // The !! makes a null result from JsonObjectDeserializer throw a NullPointerException.
            // A reply without a "Data" array also fails once the loop starts iterating it.
            val jsonElement = JsonObjectDeserializer().deserialize(content)!!
            val items = jsonElement.getAsJsonArray("Data")
            val result = ArrayList<DtNoObject.Data5334393>()

            for (item in items) {
                item.asJsonArray.let {
                    // The date is read first, so a row whose month fails to parse returns before
                    // its other columns are touched. A row that parses but has fewer than nine
                    // elements makes JsonArray.get throw IndexOutOfBoundsException.
                    result.add(
                        DtNoObject.Data5334393(
                            // Rows whose month can't be parsed are skipped
                            date = it[0].asString.toDate("yyyyMM") ?: return@let,
                            close = it[1].asString,
                            PERatio = it[2].asString,
                            EPSEstimate = it[3].asString,
                            EPSEstimate5 = it[4].asString,
                            EPSEstimate10 = it[5].asString,
                            EPSEstimate15 = it[6].asString,
                            EPSEstimate20 = it[7].asString,
                            EPSEstimate25 = it[8].asString
                        )
                    )
                }
            }

            return result
        }
    }
}
