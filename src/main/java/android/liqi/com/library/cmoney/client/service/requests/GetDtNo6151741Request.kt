/*
 * Describes one GETDTNODATA query for the EPS_NEAR_5S data number, sending its arguments as query
 * parameters with no body. The nested Deserializer turns the JSON reply into a list of Data6151741
 * rows, and the request exposes an instance of it through the deserializer field.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.api.DtNoObject
import android.liqi.com.library.cmoney.client.service.UserService
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import com.google.gson.JsonElement

class GetDtNo6151741Request : IISRequest.DataInterface<ArrayList<DtNoObject.Data6151741>> {

    override val path = IISRequest.Path.GETDTNODATA.value

    override val body: String? = null

    /**
     * A computed getter, so the user's guid and auth token are read from UserService on every
     * access rather than fixed when the request is built.
     */
    override val params: List<Pair<String, Any?>>
        get() =
            listOf<Pair<String, Any?>>(
                Pair("action", IISRequest.Action.GETDTNODATA.value),
                Pair("DtNo", IISRequest.DtNo.EPS_NEAR_5S.code),
                Pair("ParamStr", "SPMode=0;DTMode=0;"),
                Pair("AssignSPID", ""),
                Pair("KeyMap", ""),
                Pair("FilterNo", 0),
                Pair("AppId", IISRequest.appId),
                Pair("Guid", UserService.instance.guid),
                Pair("AuthToken", UserService.instance.authToken)
            )

    class Deserializer : IISResponseDeserializable<ArrayList<DtNoObject.Data6151741>> {
        override fun deserialize(content: String): ArrayList<DtNoObject.Data6151741> {
            val jsonObject = Gson().fromJson(content, JsonElement::class.java)
            // Expects the top level to be a JSON object whose "Data" entry is an array of row
            // arrays.
            val items = jsonObject.asJsonObject.getAsJsonArray("Data")

            val results = ArrayList<DtNoObject.Data6151741>()
            for (item in items) {
                // Maps row positions 0 to 14, in order, onto the constructor arguments; a row with
                // fewer than 15 elements throws here.
                val data = DtNoObject.Data6151741(
                    item.asJsonArray[0].asString,
                    item.asJsonArray[1].asString,
                    item.asJsonArray[2].asString,
                    item.asJsonArray[3].asString,
                    item.asJsonArray[4].asString,
                    item.asJsonArray[5].asString,
                    item.asJsonArray[6].asString,
                    item.asJsonArray[7].asString,
                    item.asJsonArray[8].asString,
                    item.asJsonArray[9].asString,
                    item.asJsonArray[10].asString,
                    item.asJsonArray[11].asString,
                    item.asJsonArray[12].asString,
                    item.asJsonArray[13].asString,
                    item.asJsonArray[14].asString
                )
                results.add(data)
            }
            return results
        }
    }

    /**
     * Each request instance creates its own Deserializer.
     */
    override val deserializer: ResponseDeserializable<ArrayList<DtNoObject.Data6151741>> = Deserializer()
}
