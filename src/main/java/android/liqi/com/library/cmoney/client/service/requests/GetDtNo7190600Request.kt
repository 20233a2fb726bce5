/*
 * Builds a data query for one AssignID and turns the reply into a list of MarketIndexData rows.
 * The params getter supplies the action, the DtNo, a semicolon-separated ParamStr and the session
 * fields. Deserializer then reads the reply's Data array, where each inner array is one row.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.api.DtNoObject
import android.liqi.com.library.cmoney.client.service.UserService
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import com.google.gson.JsonElement
import java.text.SimpleDateFormat
import java.util.Locale

class GetDtNo7190600Request(val assignID: String) : IISRequest.DataInterface<ArrayList<DtNoObject.MarketIndexData>> {
    override val path: String
        get() = IISRequest.Path.GETDTNODATA.value
    /**
     * This is a getter, so the list is rebuilt on every read. It picks up whatever guid and auth
     * token UserService.instance holds at that moment.
     */
    override val params: List<Pair<String, Any?>>
        get() = listOf(
            "action" to IISRequest.Action.GETDTNODATA.value,
            "DtNo" to "7190600",
            "ParamStr" to "AssignID=$assignID;DTMode=0;DTRange=240;DTOrder=1;MajorTable=M002;MTPeriod=0;",
            "KeyMap" to "",
            "FilterNo" to 0,
            "AppId" to IISRequest.appId,
            "Guid" to UserService.instance.guid,
            "AuthToken" to UserService.instance.authToken
        )
    override val body: String? = null
    override val deserializer: ResponseDeserializable<ArrayList<DtNoObject.MarketIndexData>> = Deserializer()

    class Deserializer : IISResponseDeserializable<ArrayList<DtNoObject.MarketIndexData>> {
        override fun deserialize(content: String): ArrayList<DtNoObject.MarketIndexData> {
            // A reply that isn't a JSON object, or whose Data isn't an array, fails here or at the
            // loop.
            val data = Gson().fromJson(content, JsonElement::class.java)
                .asJsonObject.getAsJsonArray("Data")
            // SimpleDateFormat isn't thread-safe, so a fresh one is kept local to each call.
            val sdf = SimpleDateFormat("yyyyMMdd", Locale.TAIWAN)
            val list = arrayListOf<DtNoObject.MarketIndexData>()
            for (element in data) {
                val arr = element.asJsonArray
                // Rows with fewer than six cells are skipped, and cells past the sixth are
                // ignored. A non-numeric cell in positions 1 to 5 becomes 0.0, so "abc" yields 0.0
                // rather than an error.
                if (arr.size() >= 6) {
                    list.add(DtNoObject.MarketIndexData(
                        sdf.parse(arr[0].asString) ?: java.util.Date(),
                        arr[1].asString.toDoubleOrNull() ?: 0.0,
                        arr[2].asString.toDoubleOrNull() ?: 0.0,
                        arr[3].asString.toDoubleOrNull() ?: 0.0,
                        arr[4].asString.toDoubleOrNull() ?: 0.0,
                        arr[5].asString.toDoubleOrNull() ?: 0.0
                    ))
                }
            }

            return list
        }
    }
}
