/*
 * Builds a fixed GETDTNODATA query for day-trade-eligible targets and maps each Data row to a
 * Data4238973 that holds only the row's first column. The class takes no constructor input, so
 * every instance sends the same params. The Deserializer parses the reply with a fresh Gson
 * instead of JsonObjectDeserializer.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.api.DtNoObject
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import com.google.gson.JsonElement

/* 查詢 可現股當沖標的 */
class GetDtNo4238973Request : IISRequest.DataInterface<ArrayList<DtNoObject.Data4238973>> {
    override var body: String? = null
        private set
    override val path = IISRequest.Path.GETDTNODATA.value
    override val deserializer: ResponseDeserializable<ArrayList<DtNoObject.Data4238973>> = Deserializer()
    /**
     * Unlike the other requests here, the target set is chosen through AssignSPID, not through an
     * AssignID value.
     */
    override val params: List<Pair<String, Any>>
        get() = listOf(
                "action" to IISRequest.Action.GETDTNODATA.value,
                "DtNo" to IISRequest.DtNo.DAY_TRADE_AVAILABLE.code,
                "ParamStr" to "SPMode=2;DTMode=0;",
                "AssignSPID" to "A040-2111|可現股當沖標的|A040|所屬ID='2111'",
                "KeyMap" to "",
                "FilterNo" to 0
        )

    class Deserializer : IISResponseDeserializable<ArrayList<DtNoObject.Data4238973>> {
        override fun deserialize(content: String): ArrayList<DtNoObject.Data4238973> {
            val jsonObject = Gson().fromJson(content, JsonElement::class.java)
            // asJsonObject throws if the parsed root is not a JSON object, and every row is added
            // without any filtering or width check.
            val data = jsonObject.asJsonObject
                    .getAsJsonArray("Data")
            val result = arrayListOf<DtNoObject.Data4238973>()
            data
                    .forEach {
                        val dataArray = it.asJsonArray
                        DtNoObject.Data4238973(
                                dataArray[0].asString
                        ).apply { result.add(this) }
                    }
            return result
        }
    }
}
