/*
 * Follows the same flow as the 7190600 request and differs only in the DtNo and the ParamStr it
 * sends. It also yields MarketIndexData rows parsed from the reply's Data array.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.api.DtNoObject
import android.liqi.com.library.cmoney.client.service.UserService
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import com.google.gson.JsonElement
import java.text.SimpleDateFormat
import java.util.Locale

class GetDtNo7199121Request(val assignID: String) : IISRequest.DataInterface<ArrayList<DtNoObject.MarketIndexData>> {
    override val path: String
        get() = IISRequest.Path.GETDTNODATA.value
    /**
     * The list is recomputed on each read, so the session guid and auth token come from
     * UserService.instance when the request is built. The ParamStr keys are passed as they stand.
     */
    override val params: List<Pair<String, Any?>>
        get() = listOf(
            "action" to IISRequest.Action.GETDTNODATA.value,
            "DtNo" to "7199121",
            "ParamStr" to "AssignID=$assignID;DTMode=0;DTRange=60;DTOrder=1;MajorTable=M002;MTPeriod=5;MTDurationOP=2;",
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
            // getAsJsonArray gives null when Data is absent, and iterating that null throws. A
            // reply that isn't an object throws at asJsonObject.
            val data = Gson().fromJson(content, JsonElement::class.java)
                .asJsonObject.getAsJsonArray("Data")
            val sdf = SimpleDateFormat("yyyyMMdd", Locale.TAIWAN)
            val list = arrayListOf<DtNoObject.MarketIndexData>()
            for (element in data) {
                val arr = element.asJsonArray
                // Each row yields one item only when it has at least six cells. The date comes
                // from cell 0 as yyyyMMdd, and unparsable values in cells 1 to 5 fall back to 0.0.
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
