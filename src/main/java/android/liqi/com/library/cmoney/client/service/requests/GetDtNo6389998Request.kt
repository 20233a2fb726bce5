/*
 * Builds a request to the same DtNo data endpoint with a different DtNo and a fixed range of one
 * row, then parses the reply into DtNoObject.Data6389998 rows. The parameters carry the asset ID
 * and the current user's Guid and AuthToken, and there is no body. The nested Deserializer reads
 * the Data array of row arrays, skips rows with fewer than 18 cells, and maps the cells by
 * position.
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

class GetDtNo6389998Request(val assignID: String): IISRequest.DataInterface<ArrayList<DtNoObject.Data6389998>> {

    override val path: String = IISRequest.Path.GETDTNODATA.value

    /**
     * This is rebuilt on each read, so the Guid and AuthToken are the values UserService holds
     * when the list is read; DTRange is always 1, so only the asset ID varies.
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
    /**
     * There is one deserializer per request object, and every read of deserializer returns it.
     */
    private val deserializerValue: ResponseDeserializable<ArrayList<DtNoObject.Data6389998>> = Deserializer()
    override val deserializer: ResponseDeserializable<ArrayList<DtNoObject.Data6389998>> get() {
        return deserializerValue
    }

    class Deserializer: IISResponseDeserializable<ArrayList<DtNoObject.Data6389998>> {
        /**
         * The reply must be a JSON object whose Data member is an array of arrays. Every cell is
         * read with asString, so a JSON null cell throws. An empty Data array gives an empty list.
         */
        override fun deserialize(content: String): ArrayList<DtNoObject.Data6389998> {
            val json = Gson().fromJson(content, JsonElement::class.java)
            val data = json.asJsonObject
                .getAsJsonArray("Data")

            val format = SimpleDateFormat("yyyyMMdd", Locale.TAIWAN)
            val list = arrayListOf<DtNoObject.Data6389998>()
            data.forEach {
                val jsonArray = it.asJsonArray
                // Rows with fewer than 18 cells are dropped without error, so the result can be
                // empty even when Data is not.
                if (jsonArray.size() >= 18) {
                    // An unparseable date cell makes the ParsePosition overload return null, and
                    // the row then carries the current time.
                    val date = format.parse(jsonArray[0].asString, ParsePosition(0)) ?: Date()
                    // name and category are kept as the raw strings.
                    val name = jsonArray[1].asString
                    val category = jsonArray[2].asString
                    // Non-numeric cells become null here, not 0, so callers must handle missing
                    // values.
                    val marketCap = jsonArray[3].asString.toDoubleOrNull()
                    val capitalStock = jsonArray[4].asString.toDoubleOrNull()
                    val peRatio = jsonArray[5].asString.toDoubleOrNull()
                    val dividendYield = jsonArray[6].asString.toDoubleOrNull()
                    // listedStockYears needs a whole number: "30" gives 30, but "30.0" gives null.
                    val listedStockYears = jsonArray[7].asString.toIntOrNull()
                    // The last six fields come from cells 12 through 17, and cell 17 is why a row
                    // needs at least 18 cells.
                    val pbRatio = jsonArray[12].asString.toDoubleOrNull()
                    val highPriLastY = jsonArray[13].asString.toDoubleOrNull()
                    val lowPriLastY = jsonArray[14].asString.toDoubleOrNull()
                    val highPriLast3Y = jsonArray[15].asString.toDoubleOrNull()
                    val lowPriLast3Y = jsonArray[16].asString.toDoubleOrNull()
                    val roe = jsonArray[17].asString.toDoubleOrNull()
                    val jsonData = DtNoObject.Data6389998(date, name, category, marketCap, capitalStock, peRatio, dividendYield, listedStockYears, pbRatio, highPriLastY, lowPriLastY, highPriLast3Y, lowPriLast3Y, roe)
                    list.add(jsonData)
                }
            }
            return list
        }
    }
}
