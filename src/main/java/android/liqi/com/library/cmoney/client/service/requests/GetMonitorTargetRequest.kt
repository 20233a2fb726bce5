/*
 * Builds the query for a "GETDTNODATA" call and turns its reply into a list of MonitorTarget
 * entries. The request takes the table number and SPMode from its constructor, the app id from
 * IISRequest, and the session guid and auth token from UserService.instance. The nested
 * Deserializer reads each row of the reply's "Data" array as code, name and price.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.MonitorTarget
import android.liqi.com.library.cmoney.client.service.UserService
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import com.google.gson.JsonElement

class GetMonitorTargetRequest(val dtNo: Int, val SPMode: Int = 0) : IISRequest.DataInterface<ArrayList<MonitorTarget>> {

    private val pathValue = IISRequest.Path.GETDTNODATA.value

    override val path: String get() {
        return pathValue
    }

    /**
     * Because this is a getter, the list is rebuilt on every read, so Guid and AuthToken come from
     * UserService at that moment. For example, SPMode = 2 sends ParamStr "SPMode=2;DTMode=0;".
     */
    override val params: List<Pair<String, Any?>>?
        get() = listOf(
            Pair("action", IISRequest.Action.GETDTNODATA.value),
            Pair("DtNo", dtNo),
            Pair("ParamStr", "SPMode=${SPMode};DTMode=0;"),
            Pair("AssignSPID", ""),
            Pair("KeyMap", ""),
            Pair("FilterNo", 0),
            Pair("AppId", IISRequest.appId),
            Pair("Guid", UserService.instance.guid),
            Pair("AuthToken", UserService.instance.authToken)
        )

    override val body: String? = null

    override val deserializer: ResponseDeserializable<ArrayList<MonitorTarget>> = GetMonitorTargetRequest.Deserializer()

    class Deserializer : IISResponseDeserializable<ArrayList<MonitorTarget>> {
        override fun deserialize(content: String): ArrayList<MonitorTarget>? {
            val jsonElement: JsonElement = Gson().fromJson(content, JsonElement::class.java)
            val data = jsonElement.asJsonObject.getAsJsonArray("Data")

            val monitorTargets : ArrayList<MonitorTarget>  = arrayListOf<MonitorTarget>()

            for (item in data) {
                val itemList = item.asJsonArray
                // rows shorter than code, name and price are skipped
                if(itemList.size() >= 3) {
                    // asString throws if a cell is a JSON array or object rather than a single
                    // value.
                    val code = itemList[0].asString
                    val name = itemList[1].asString
                    // A price that does not parse as a number becomes a null close instead of
                    // failing the row. For example, "12.5" gives 12.5 and "--" gives null.
                    val price = itemList[2].asString.toDoubleOrNull()
                    monitorTargets.add(MonitorTarget(code = code, name = name, close = price))
                }
            }

            // A "Data" array with no rows gives an empty list.
            return monitorTargets
        }

    }

}
