/*
 * Describes the call for data set 6386271 for one assignID and maps the reply's "Data" rows to
 * Data6386271 entries. Each entry holds a month, the monthly income, its year-over-year value and
 * its change ratio. The params carry the app id with the guid and authToken read from
 * UserService.instance on each access. The nested Deserializer parses with Gson and keeps rows in
 * server order.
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
 * 季績效
 */
class GetDtNo6386271Request(
    val assignID: String
) : IISRequest.DataInterface<ArrayList<DtNoObject.Data6386271>> {

    override val path: String = IISRequest.Path.GETDTNODATA.value

    override val body: String? = null

    override val params: List<Pair<String, Any?>>
        get() = listOf<Pair<String, Any?>>(
            "action" to IISRequest.Action.GETDTNODATA.value,
            "DtNo" to "6386271",
            "ParamStr" to "AssignID=$assignID;DTMode=0;DTRange=60;DTOrder=1;MajorTable=M009;MTPeriod=2;",
            "KeyMap" to "",
            "FilterNo" to 0,
            "AppId" to IISRequest.appId,
            "Guid" to UserService.instance.guid,
            "AuthToken" to UserService.instance.authToken,
        )

    override val deserializer: ResponseDeserializable<ArrayList<DtNoObject.Data6386271>> = Deserializer()

    class Deserializer : IISResponseDeserializable<ArrayList<DtNoObject.Data6386271>> {
        override fun deserialize(content: String): ArrayList<DtNoObject.Data6386271> {
            val jsonObject = Gson().fromJson(content, JsonElement::class.java)
            val arryaData = jsonObject.asJsonObject.getAsJsonArray("Data")

            // Month-only pattern: a six-digit year-month cell parses to the first day of that
            // month at midnight in the device's default time zone.
            val formatter = SimpleDateFormat("yyyyMM", Locale.TAIWAN)
            val resultList = ArrayList<DtNoObject.Data6386271>()
            arryaData.forEach { arryString ->
                val array = arryString.asJsonArray
                // Only the first four cells are read: shorter rows are skipped, and extra cells in
                // longer rows stay unread.
                if (array.size() < 4) return@forEach

                val item1 = array[0].asString.let { time ->
                    formatter.parse(time)
                } ?: Date()

                // Non-numeric income cells fall back to 0.0, so the row is kept with a zero rather
                // than being dropped.
                val item2 = array[1].asString.toDoubleOrNull() ?: 0.0
                val item3 = array[2].asString.toDoubleOrNull() ?: 0.0
                val item4 = array[3].asString.toDoubleOrNull() ?: 0.0

                val object6386271 = DtNoObject.Data6386271(
                    date = item1,
                    monthIncome = item2,
                    monthIncomeYoY = item3,
                    monthIncomeChangeRatio = item4
                )

                resultList += object6386271
            }
            return resultList
        }
    }
}
