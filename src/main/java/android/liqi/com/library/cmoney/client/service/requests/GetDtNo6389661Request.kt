/*
 * Builds a request to the DtNo data endpoint and turns its JSON reply into a list of
 * DtNoObject.Data6389661 rows. The request has a fixed path and no body. Its parameters carry the
 * asset ID, the number of rows to fetch, and the current user's Guid and AuthToken. The nested
 * Deserializer reads the Data array of row arrays, drops rows with fewer than 21 cells, and maps
 * the remaining cells by position, keeping the server's row order.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.api.DtNoObject
import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.extension.toIntSafely

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import com.google.gson.JsonElement

import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class GetDtNo6389661Request(val assignID: String, val fetchCount: Int): IISRequest.DataInterface<ArrayList<DtNoObject.Data6389661>> {

    override val path: String = IISRequest.Path.GETDTNODATA.value

    /**
     * This is a getter, so the list is rebuilt on each read and uses whatever guid and authToken
     * UserService holds at that moment; fetchCount goes into ParamStr as DTRange.
     */
    override val params: List<Pair<String, Any?>>
        get() = listOf(
            "action" to IISRequest.Action.GETDTNODATA.value,
            "DtNo" to "6389661",
            "ParamStr" to "AssignID=$assignID;DTMode=0;DTRange=$fetchCount;DTOrder=1;MajorTable=M059;MTPeriod=5;MTDurationOP=2;",
            "KeyMap" to "",
            "FilterNo" to 0,
            "AppId" to IISRequest.appId,
            "Guid" to UserService.instance.guid,
            "AuthToken" to UserService.instance.authToken
        )

    override val body: String? = null
    /**
     * It is created once per request object, so every read of deserializer returns the same
     * instance.
     */
    private val deserializerValue: ResponseDeserializable<ArrayList<DtNoObject.Data6389661>> = Deserializer()
    override val deserializer: ResponseDeserializable<ArrayList<DtNoObject.Data6389661>> get() {
        return deserializerValue
    }

    class Deserializer: IISResponseDeserializable<ArrayList<DtNoObject.Data6389661>> {
        /**
         * The reply must be a JSON object whose Data member is an array of arrays; any other shape
         * makes the Gson accessors throw. Cells are read with asString, so both numeric and string
         * JSON values work, but a JSON null cell throws. An empty Data array gives an empty list.
         */
        override fun deserialize(content: String): ArrayList<DtNoObject.Data6389661> {
            val json = Gson().fromJson(content, JsonElement::class.java)
            val data = json.asJsonObject
                .getAsJsonArray("Data")

            // The formatter is local to each call, so it is never shared between threads.
            val format = SimpleDateFormat("yyyyMMdd", Locale.TAIWAN)
            val list = arrayListOf<DtNoObject.Data6389661>()
            data.forEach {
                val jsonArray = it.asJsonArray
                // Shorter rows are skipped without error, so the list can hold fewer entries than
                // fetchCount.
                if (jsonArray.size() >= 21) {
                    // This ParsePosition overload returns null instead of throwing, so an
                    // unparseable cell such as an empty string gives the current time.
                    val date = format.parse(jsonArray[0].asString, ParsePosition(0)) ?: Date()
                    // Ratios, amounts and counts fall back to 0 when a cell is not numeric.
                    // numberOfPeople, over400trade and over1000trade must be whole numbers: "1500"
                    // gives 1500, but "1500.0" gives 0.
                    val over400LotConsolidationRatio = jsonArray[1].asString.toDoubleOrNull() ?: 0.toDouble()
                    val over1000LotConsolidationRatio = jsonArray[2].asString.toDoubleOrNull() ?: 0.toDouble()
                    val majorTradeAmount = jsonArray[3].asString.toDoubleOrNull() ?: 0.toDouble()
                    val capitalStock = jsonArray[4].asString.toDoubleOrNull() ?: 0.toDouble()
                    val numberOfPeople = jsonArray[5].asString.toIntOrNull() ?: 0
                    val over400trade = jsonArray[6].asString.toIntOrNull() ?: 0
                    val over1000trade = jsonArray[7].asString.toIntOrNull() ?: 0
                    val close = jsonArray[8].asString.toDoubleOrNull() ?: 0.toDouble()
                    val majorShareholdingRatio = jsonArray[9].asString.toDoubleOrNull() ?: 0.toDouble()
                    val majorTradeAmountOnFriday = jsonArray[10].asString.toIntSafely(0)
                    // Unlike the fields above, these five stay null when the cell is not numeric,
                    // so a missing value can be told apart from 0.
                    val majorTradeTotal = jsonArray[11].asString.toIntOrNull()
                    val majorTradeTotalEndOfWeek = jsonArray[12].asString.toDoubleOrNull()
                    val xValue = jsonArray[14].asString.toDoubleOrNull()
                    val moreThan400 = jsonArray[15].asString.toIntOrNull()
                    val moreThan1000 = jsonArray[16].asString.toIntOrNull()
                    val depositoryChange = jsonArray[18].asString.toFloatOrNull() ?: 0f
                    val weekDepositoryUpDown = jsonArray[19].asString.toFloatOrNull() ?: 0f
                    val depositoryChangeOver1 = jsonArray[20].asString.toFloatOrNull() ?: 0f

                    val jsonData = DtNoObject.Data6389661(date, over400LotConsolidationRatio, over1000LotConsolidationRatio, majorTradeAmount, capitalStock, numberOfPeople, over400trade, over1000trade, close, majorShareholdingRatio, majorTradeAmountOnFriday, majorTradeTotal, majorTradeTotalEndOfWeek, xValue, moreThan400, moreThan1000, depositoryChange, weekDepositoryUpDown, depositoryChangeOver1)
                    list.add(jsonData)
                }
            }
            return list
        }
    }
}
