/*
 * Builds the request for one data table keyed by a caller-supplied assign ID, and turns the JSON
 * reply into typed rows. The params getter supplies the form fields, including the current
 * session's guid and token. Deserializer then maps each row array of the reply's "Data" field onto
 * a DtNoObject.Data5212852 by column position.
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

class GetDtNo5212852Request(
    val assignID: String
) : IISRequest.DataInterface<ArrayList<DtNoObject.Data5212852>> {

    override val path: String = IISRequest.Path.GETDTNODATA.value

    /**
     * This is a getter rather than a stored list, so the guid and auth token are read from
     * UserService.instance each time params is read, not once at construction.
     */
    override val params: List<Pair<String, Any?>>
        get() {
            return listOf(
                "action" to IISRequest.Action.GETDTNODATA.value,
                "DtNo" to "5212852",
                "ParamStr" to "AssignID=$assignID;DTMode=0;DTRange=750;DTOrder=2;MajorTable=M783;MTPeriod=0;",
                "KeyMap" to "",
                "FilterNo" to 0,
                "AppId" to IISRequest.appId,
                "Guid" to UserService.instance.guid,
                "AuthToken" to UserService.instance.authToken
            )
        }

    override val deserializer: ResponseDeserializable<ArrayList<DtNoObject.Data5212852>> = Deserializer()

    /**
     * Stays null here, and the private setter lets only this class assign it.
     */
    override var body: String? = null
        private set

    class Deserializer : IISResponseDeserializable<ArrayList<DtNoObject.Data5212852>> {

        override fun deserialize(content: String): ArrayList<DtNoObject.Data5212852> {
            val jsonElement = Gson().fromJson(content, JsonElement::class.java)
            val items = jsonElement.asJsonObject.getAsJsonArray("Data")
            val result = ArrayList<DtNoObject.Data5212852>()
            // The formatter is built inside deserialize, so each call has its own. Parsing with
            // ParsePosition(0) returns null instead of throwing when the text does not match
            // yyyyMMdd.
            val dateFormat = SimpleDateFormat("yyyyMMdd", Locale.TAIWAN)

            for (item in items) {
                item.asJsonArray.let {
                    // Rows without all eleven columns are skipped
                    if (it.size() >= 11) {
                        // Unparsable values fall back to defaults: a bad date becomes the current
                        // time from Date(), and a numeric column reading "" becomes 0.0 while
                        // "12.5" gives 12.5. Only buyRating stays null when its text is not a
                        // number, and columns past the eleventh are ignored.
                        result.add(
                            DtNoObject.Data5212852(
                                date = dateFormat.parse(it[0].asString, ParsePosition(0)) ?: Date(),
                                open = it[1].asString.toDoubleOrNull() ?: 0.0,
                                high = it[2].asString.toDoubleOrNull() ?: 0.0,
                                low = it[3].asString.toDoubleOrNull() ?: 0.0,
                                close = it[4].asString.toDoubleOrNull() ?: 0.0,
                                upDownRatio = it[5].asString.toDoubleOrNull() ?: 0.0,
                                tradingSignal = it[6].asString,
                                lastPrice = it[7].asString.toDoubleOrNull() ?: 0.0,
                                realizedProfit = it[8].asString.toDoubleOrNull() ?: 0.0,
                                buyRating = it[9].asString.toDoubleOrNull(),
                                newestSignal = it[10].asString
                            )
                        )
                    }
                }
            }

            return result
        }
    }
}
