/*
 * Requests DtNo 5788900 with a fixed ParamStr that takes no caller input. Each row of the reply's
 * "Data" array becomes a code with two float figures.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.api.DtNoObject
import android.liqi.com.library.cmoney.client.service.deserializers.JsonObjectDeserializer
import com.github.kittinunf.fuel.core.ResponseDeserializable

class GetDtNo5788900Request : IISRequest.DataInterface<ArrayList<DtNoObject.Data5788900>> {
    override var body: String? = null
    override val path: String = IISRequest.Path.GETDTNODATA.value
    override val params: List<Pair<String, Any?>>
        get() {
            return listOf(
                "action" to IISRequest.Action.GETDTNODATA.value,
                "DtNo" to "5788900",
                "ParamStr" to "SPMode=0;DTMode=0;",
                "KeyMap" to "",
                "FilterNo" to 0
            )
        }
    override val deserializer: ResponseDeserializable<ArrayList<DtNoObject.Data5788900>> = Deserializer()

    class Deserializer : IISResponseDeserializable<ArrayList<DtNoObject.Data5788900>> {
        override fun deserialize(content: String): ArrayList<DtNoObject.Data5788900>? {
            // Each row is read by position and needs at least four columns, and column 1 is
            // skipped.
            val jsonObject = JsonObjectDeserializer().deserialize(content)!!
            val jsonArray = jsonObject.getAsJsonArray("Data")
            return jsonArray
                .mapNotNull { it.asJsonArray }
                .map {
                    DtNoObject.Data5788900(
                        code = it[0].asString,
                        PERNear4Season = it[2].asString.toFloatOrNull() ?: 0F,
                        recentClose = it[3].asString.toFloatOrNull() ?: 0F
                    )
                }.let { ArrayList(it) }
        }
    }
}
