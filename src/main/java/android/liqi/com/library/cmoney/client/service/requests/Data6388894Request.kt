/*
 * Builds a GETDTNODATA request for one stock's day or week chart and parses the reply into a list
 * of Data6388894 rows. The query parameters are fixed when the object is constructed, and the user
 * guid and token are read from UserService at that moment. Deserializer reads the top-level "Data"
 * array of string rows. It converts each field to a date or number, falling back to zero or the
 * current time, and drops rows shorter than 17 entries.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.api.DtNoObject
import android.liqi.com.library.cmoney.client.service.UserService
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import com.google.gson.JsonElement
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class Data6388894Request(stockID: String, chartType: ChartType, range: Int) :
        IISRequest.DataInterface<List<DtNoObject.Data6388894>> {


    /**
     * Each constant supplies the DtNo parameter and the MTPeriod value placed in ParamStr: DAY
     * sends "0" and WEEK sends "5".
     */
    enum class ChartType(val dtNo: String, val mtPeriod: String) {
        DAY("6388894", "0"),
        WEEK("6389016", "5")
    }

    /**
     * This is built once, so a later login change is not picked up. For stockID "1234", DAY and
     * range 60, ParamStr is
     * "AssignID=1234;DTMode=0;DTRange=60;DTOrder=2;MajorTable=M005;MTPeriod=0;".
     */
    override val params: List<Pair<String, Any?>>? = listOf(
            Pair("action", IISRequest.Action.GETDTNODATA.value),
            Pair("DtNo", chartType.dtNo),
            Pair("ParamStr", "AssignID=$stockID;DTMode=0;DTRange=${range};DTOrder=2;MajorTable=M005;MTPeriod=${chartType.mtPeriod};"),
            Pair("AssignSPID", ""),
            Pair("KeyMap", ""),
            Pair("FilterNo", 0),
            Pair("AppId", IISRequest.appId),
            Pair("Guid", UserService.instance.guid),
            Pair("AuthToken", UserService.instance.authToken)
    )

    /**
     * There is no body, because everything travels in params.
     */
    override val body: String? = null

    override val path: String = IISRequest.Path.GETDTNODATA.value

    override val deserializer: ResponseDeserializable<List<DtNoObject.Data6388894>> = Deserializer()

    class Deserializer : IISResponseDeserializable<List<DtNoObject.Data6388894>> {
        override fun deserialize(content: String): List<DtNoObject.Data6388894> {
            val jsonObject  = Gson().fromJson(content, JsonElement::class.java)
            // Nothing here catches a reply that lacks "Data" or has a non-array "Data", so such a
            // reply throws.
            val jsonArray = jsonObject.asJsonObject["Data"].asJsonArray
            val list = mutableListOf<DtNoObject.Data6388894>()

            // With a ParsePosition, parse returns null instead of throwing on bad text, and the
            // row then gets the current time.
            val format = SimpleDateFormat("yyyyMMdd", Locale.TAIWAN)
            jsonArray.forEach {
                val dataArray = it.asJsonArray
                // each row is read up to index 16
                if(dataArray.size() >= 17) {
                    // Unparseable numbers become 0 or 0.0, so "abc" at index 1 yields 0. Index 13
                    // is read as Long and the rest by position as shown.
                    list.add(DtNoObject.Data6388894(
                            format.parse(dataArray[0].asString, ParsePosition(0))?:Date(),
                            dataArray[1].asString.toIntOrNull()?:0,
                            dataArray[2].asString.toIntOrNull()?:0,
                            dataArray[3].asString.toIntOrNull()?:0,
                            dataArray[4].asString.toIntOrNull()?:0,
                            dataArray[5].asString.toIntOrNull()?:0,
                            dataArray[6].asString.toIntOrNull()?:0,
                            dataArray[7].asString.toDoubleOrNull()?:0.0,
                            dataArray[8].asString.toDoubleOrNull()?:0.0,
                            dataArray[9].asString.toDoubleOrNull()?:0.0,
                            dataArray[10].asString.toDoubleOrNull()?:0.0,
                            dataArray[11].asString.toDoubleOrNull()?:0.0,
                            dataArray[12].asString.toDoubleOrNull()?:0.0,
                            dataArray[13].asString.toLongOrNull()?:0,
                            dataArray[14].asString.toDoubleOrNull()?:0.0,
                            dataArray[15].asString.toDoubleOrNull()?:0.0,
                            dataArray[16].asString.toDoubleOrNull()?:0.0
                    ))
                }
            }
            // Rows keep the server's order, and the list is empty when "Data" has no usable rows.
            return list
        }
    }
}
