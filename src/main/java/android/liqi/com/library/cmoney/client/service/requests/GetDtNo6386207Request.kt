/*
 * Describes the call for data set 6386207 for one assignID and maps each reply row to a
 * Data6386207. Each entry holds a date, eight large and small investor consolidation ratios at
 * 400, 600, 800 and 1000 lots, and a close value. Besides the query, the params carry the app id
 * plus the guid and authToken read from UserService.instance. The nested Deserializer parses the
 * reply with Gson, walks the "Data" array and fills a list in server order.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.api.DtNoObject
import android.liqi.com.library.cmoney.client.service.UserService

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import com.google.gson.JsonElement

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 年績效
 */
class GetDtNo6386207Request(
    val assignID: String
) : IISRequest.DataInterface<ArrayList<DtNoObject.Data6386207>> {

    override val path: String = IISRequest.Path.GETDTNODATA.value

    override val body: String? = null

    /**
     * Being a getter, guid and authToken are read from UserService each time params is accessed,
     * so a session change after this request object is built is still picked up.
     */
    override val params: List<Pair<String, Any?>>
        get() = listOf(
            "action" to IISRequest.Action.GETDTNODATA.value,
            "DtNo" to "6386207",
            "ParamStr" to "AssignID=$assignID;DTMode=0;DTRange=51;DTOrder=1;MajorTable=M678;MTPeriod=0;",
            "KeyMap" to "",
            "FilterNo" to 0,
            "AppId" to IISRequest.appId,
            "Guid" to UserService.instance.guid,
            "AuthToken" to UserService.instance.authToken,
        )

    override val deserializer: ResponseDeserializable<ArrayList<DtNoObject.Data6386207>> = Deserializer()

    class Deserializer : IISResponseDeserializable<ArrayList<DtNoObject.Data6386207>> {
        override fun deserialize(content: String): ArrayList<DtNoObject.Data6386207> {
            // asJsonObject throws IllegalStateException when the reply is not a JSON object, and
            // getAsJsonArray returns null when "Data" is absent, which makes the forEach below
            // throw.
            val jsonObject = Gson().fromJson(content, JsonElement::class.java)
            val arryaData = jsonObject.asJsonObject.getAsJsonArray("Data")

            // Created on each call rather than shared, since SimpleDateFormat keeps mutable state;
            // the pattern expects an eight-digit year, month and day cell.
            val formatter = SimpleDateFormat("yyyyMMdd", Locale.TAIWAN)
            val resultList = ArrayList<DtNoObject.Data6386207>()
            arryaData.forEach { arryString ->
                val array = arryString.asJsonArray
                // Rows need at least ten cells: a nine-cell row is dropped, and any cells past the
                // tenth are ignored.
                if (array.size() < 10) return@forEach

                val item1 = array[0].asString.let { time ->
                    formatter.parse(time)
                } ?: Date()

                // A value cell that is not a number, such as "-", becomes 0.0 instead of dropping
                // the row, so a zero here can also mean the value was missing.
                val item2 = array[1].asString.toDoubleOrNull() ?: 0.0
                val item3 = array[2].asString.toDoubleOrNull() ?: 0.0
                val item4 = array[3].asString.toDoubleOrNull() ?: 0.0
                val item5 = array[4].asString.toDoubleOrNull() ?: 0.0
                val item6 = array[5].asString.toDoubleOrNull() ?: 0.0
                val item7 = array[6].asString.toDoubleOrNull() ?: 0.0
                val item8 = array[7].asString.toDoubleOrNull() ?: 0.0
                val item9 = array[8].asString.toDoubleOrNull() ?: 0.0
                val item10 = array[9].asString.toDoubleOrNull() ?: 0.0

                // Cells 1 to 8 alternate large then small investor ratios for 400, 600, 800 and
                // 1000 lots, and cell 9 is the close.
                val object6386207 = DtNoObject.Data6386207(
                    date = item1,
                    largeInvestorOver400LotConsolidationRatio = item2,
                    smallInvestorsOver400LotConsolidationRatio = item3,
                    largeInvestorOver600LotConsolidationRatio = item4,
                    smallInvestorsOver600LotConsolidationRatio = item5,
                    largeInvestorOver800LotConsolidationRatio = item6,
                    smallInvestorsOver800LotConsolidationRatio = item7,
                    largeInvestorOver1000LotConsolidationRatio = item8,
                    smallInvestorsOver1000LotConsolidationRatio = item9,
                    close = item10
                )

                resultList += object6386207
            }
            return resultList
        }
    }
}
