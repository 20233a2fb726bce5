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

/**
 * Fetches a single row (DTRange=1) of DtNo 6389998 for one assignID.
 */
class GetDtNo6389998Request(val assignID: String): IISRequest.DataInterface<ArrayList<DtNoObject.Data6389998>> {

    override val path: String = IISRequest.Path.GETDTNODATA.value

    /**
     * Evaluated on each access, so every send carries the current guid and authToken from
     * UserService.
     */
    override val params: List<Pair<String, Any?>>
        get() = listOf(
            "action" to IISRequest.Action.GETDTNODATA.value,
            "DtNo" to "6389998",
            "ParamStr" to "AssignID=$assignID;DTMode=0;DTRange=1;DTOrder=1;MajorTable=M002;MTPeriod=0;",
            "KeyMap" to "",
            "FilterNo" to 0,
            "AppId" to IISRequest.appId,
            "Guid" to UserService.instance.guid,
            "AuthToken" to UserService.instance.authToken
        )

    override val body: String? = null
    private val deserializerValue: ResponseDeserializable<ArrayList<DtNoObject.Data6389998>> = Deserializer()
    override val deserializer: ResponseDeserializable<ArrayList<DtNoObject.Data6389998>> get() {
        return deserializerValue
    }

    class Deserializer: IISResponseDeserializable<ArrayList<DtNoObject.Data6389998>> {
        override fun deserialize(content: String): ArrayList<DtNoObject.Data6389998> {
            val json = Gson().fromJson(content, JsonElement::class.java)
            val data = json.asJsonObject
                .getAsJsonArray("Data")

            // A new formatter per call, because SimpleDateFormat is not thread-safe.
            val format = SimpleDateFormat("yyyyMMdd", Locale.TAIWAN)
            val list = arrayListOf<DtNoObject.Data6389998>()
            data.forEach {
                val jsonArray = it.asJsonArray
                if (jsonArray.size() >= 18) {
                    val date = format.parse(jsonArray[0].asString, ParsePosition(0)) ?: Date()
                    // time and code are kept as the raw strings.
                    val time = jsonArray[1].asString
                    val code = jsonArray[2].asString
                    // Non-numeric cells become null here, not 0, so callers must handle missing
                    // quotes.
                    val bid = jsonArray[3].asString.toDoubleOrNull()
                    val ask = jsonArray[4].asString.toDoubleOrNull()
                    val bidSize = jsonArray[5].asString.toDoubleOrNull()
                    val askSize = jsonArray[6].asString.toDoubleOrNull()
                    // matchSize needs a whole number: "300" gives 300, but "300.0" gives null.
                    val matchSize = jsonArray[7].asString.toIntOrNull()
                    // Indices 8 to 11 are not read.
                    val high250 = jsonArray[12].asString.toDoubleOrNull()
                    val low250 = jsonArray[13].asString.toDoubleOrNull()
                    val high52 = jsonArray[14].asString.toDoubleOrNull()
                    val low52 = jsonArray[15].asString.toDoubleOrNull()
                    val previousClose = jsonArray[16].asString.toDoubleOrNull()
                    val previousVol = jsonArray[17].asString.toDoubleOrNull()
                    val jsonData = DtNoObject.Data6389998(date, time, code, bid, ask, bidSize, askSize, matchSize, high250, low250, high52, low52, previousClose, previousVol)
                    list.add(jsonData)
                }
            }
            return list
        }
    }
}
