/*
 * Requests one GETDTNODATA set selected by code and parses the reply into Data5457255 rows. params
 * puts code into ParamStr, path names the endpoint and body is null. The Deserializer runs the
 * text through JsonObjectDeserializer and walks the Data array in reply order, building one object
 * per row that has a yyyyMMdd date. The result can therefore be shorter than the array, or empty.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.api.DtNoObject
import android.liqi.com.library.cmoney.client.service.deserializers.JsonObjectDeserializer
import android.liqi.com.library.extension.toDate
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.JsonArray
import java.util.Date

/**
 * code is public, and params reads it on every access. The getter builds a fresh list each time,
 * so a ParamStr such as SPMode=0;DTMode=0;AssignID=X1; follows the current code.
 */
class GetDtNo5457255Request (val code: String): IISRequest.DataInterface<ArrayList<DtNoObject.Data5457255>>{

    override val params: List<Pair<String, Any>>
        get() {

            return listOf(
                Pair("action", IISRequest.Action.GETDTNODATA.value),
                Pair("DtNo", "5457255"),
                Pair("ParamStr", "SPMode=0;DTMode=0;AssignID=$code;"),
                Pair("AssignID", ""),
                Pair("KeyMap", ""),
                Pair("FilterNo", 0)
            )
        }

    override val body: String? = null

    override val deserializer: ResponseDeserializable<ArrayList<DtNoObject.Data5457255>> = Deserializer()

    override val path: String = IISRequest.Path.GETDTNODATA.value

    class Deserializer: IISResponseDeserializable<ArrayList<DtNoObject.Data5457255>> {

        override fun deserialize(content: String): ArrayList<DtNoObject.Data5457255> {

            val jsonObjectDeserializer = JsonObjectDeserializer()
            val jsonObject = jsonObjectDeserializer.deserialize(content)

            // A null object from JsonObjectDeserializer throws at !!, and a missing Data key fails
            // the non-null JsonArray declaration. Either case aborts the whole parse instead of
            // returning an empty list.
            val jsonDataArray: JsonArray = jsonObject!!.getAsJsonArray("Data")

            val data5457255ArrayList = ArrayList<DtNoObject.Data5457255>()
            for (element in jsonDataArray) {

                // A Data element that is not a JSON array throws here and ends the parse.
                val array = element.asJsonArray

                // Rows whose date cannot be parsed are skipped
                val date: Date? = array[0].asString.toDate("yyyyMMdd")

                date?.apply {

                    // Rows need at least 8 cells, and a short row throws. The other
                    // fields stay raw strings; only the first cell is parsed into a
                    // Date.
                    data5457255ArrayList.add(DtNoObject.Data5457255(
                        date = this,
                        close = array[1].asString,
                        PBRatio = array[2].asString,
                        BookValuePerShare = array[3].asString,
                        BookValuePerShare08 = array[4].asString,
                        BookValuePerShare16 = array[5].asString,
                        BookValuePerShare24 = array[6].asString,
                        BookValuePerShare32 = array[7].asString)
                    ) }
                }

            return data5457255ArrayList
        }
    }
}
