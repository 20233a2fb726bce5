/*
 * Requests one GETDTNODATA set selected by code and parses the reply into Data5456625 rows. params
 * carries code inside ParamStr, path names the endpoint and body is null. The nested Deserializer
 * hands the text to JsonObjectDeserializer, then builds one object per row of the Data array whose
 * first cell reads as a yyyyMM date, in reply order.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.api.DtNoObject
import android.liqi.com.library.cmoney.client.service.deserializers.JsonObjectDeserializer
import android.liqi.com.library.extension.toDate
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.JsonArray
import java.util.Date
import kotlin.text.toFloatOrNull

@Suppress("MemberVisibilityCanBePrivate")
class GetDtNo5456625Request(

    private val code: String
    ) : IISRequest.DataInterface<ArrayList<DtNoObject.Data5456625>> {

    override val params: List<Pair<String, Any>>
        get() {

            return listOf(
                Pair("action", IISRequest.Action.GETDTNODATA.value),
                Pair("DtNo", "5456625"),
                Pair("ParamStr", "SPMode=0;DTMode=0;AssignID=$code;"),
                Pair("AssignID", ""),
                Pair("KeyMap", ""),
                Pair("FilterNo", 0)
            )
        }

    override val body: String? = null

    override val deserializer: ResponseDeserializable<ArrayList<DtNoObject.Data5456625>> = Deserializer()

    override val path: String = IISRequest.Path.GETDTNODATA.value

    class Deserializer : IISResponseDeserializable<ArrayList<DtNoObject.Data5456625>> {

        override fun deserialize(content: String): ArrayList<DtNoObject.Data5456625> {

            val jsonObjectDeserializer = JsonObjectDeserializer()
            val jsonObject = jsonObjectDeserializer.deserialize(content)

            // The !! throws if JsonObjectDeserializer returns null, and a missing Data key fails
            // the non-null declaration. Either case aborts the parse rather than giving an empty
            // list.
            val jsonDataArray: JsonArray = jsonObject!!.getAsJsonArray("Data")

            val data5456625ArrayList = ArrayList<DtNoObject.Data5456625>()

            for (element in jsonDataArray) {

                val array = element.asJsonArray

                // Rows whose date cannot be parsed are skipped
                val date: Date? = array[0].asString.toDate("yyyyMM")

                // Inside apply, this is the parsed Date, which becomes yearMonth.
                date?.apply {

                    // Only cells 0 to 4 are read, and cells 1 to 3 stay strings. Cell 4 becomes a
                    // Float: "12.5" gives 12.5F, while a blank or non-numeric cell such as "-"
                    // gives 0F instead of throwing.
                    val data = DtNoObject.Data5456625(
                        yearMonth = this,
                        monthRevenue = array[1].asString,
                        totalMonthRevenue = array[2].asString,
                        monthGrowRatio = array[3].asString,
                        yearGrowRatio = array[4].asString.toFloatOrNull() ?: 0F
                        )

                    data5456625ArrayList.add(data)
                    }

            }

            return data5456625ArrayList
        }
    }
}
