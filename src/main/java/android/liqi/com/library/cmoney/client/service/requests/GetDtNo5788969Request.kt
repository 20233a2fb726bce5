/*
 * Requests DtNo 5788969 for the code passed in as AssignID. It parses the reply's "Data" rows into
 * dated records holding MA20, EPS, a five-year PER range and close. The Deserializer filters rows
 * by width before it reads any column, so indexing never runs on a row of the wrong size.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.api.DtNoObject
import android.liqi.com.library.cmoney.client.service.deserializers.JsonObjectDeserializer
import android.liqi.com.library.extension.toDate
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.JsonArray
import com.google.gson.JsonObject

class GetDtNo5788969Request(val code: String) : IISRequest.DataInterface<ArrayList<DtNoObject.Data5788969>> {
    override var body: String? = null
    override val path: String = IISRequest.Path.GETDTNODATA.value
    override val params: List<Pair<String, Any?>>
        get() = listOf(
            "action" to IISRequest.Action.GETDTNODATA.value,
            "DtNo" to "5788969",
            "ParamStr" to "SPMode=0;DTMode=0;AssignID=$code;",
            "KeyMap" to "",
            "FilterNo" to 0
        )

    override val deserializer: ResponseDeserializable<ArrayList<DtNoObject.Data5788969>> = Deserializer()

    class Deserializer : IISResponseDeserializable<ArrayList<DtNoObject.Data5788969>> {
        override fun deserialize(content: String): ArrayList<DtNoObject.Data5788969>? {
            val jsonObject: JsonObject = JsonObjectDeserializer().deserialize(content)!!
            val jsonArray: JsonArray = jsonObject.getAsJsonArray("Data")
            return jsonArray
                .mapNotNull { it.asJsonArray }
                .filter { it.size() == 10 }
                .mapNotNull {
                    DtNoObject.Data5788969(
                        date = it[0].asString.toDate("yyyyMMdd") ?: return@mapNotNull null,
                        MA20 = it[1].asString,
                        epsNear4Season = it[2].asString,
                        highestPERNear5Year = it[3].asString,
                        lowestPERNear5Year = it[4].asString,
                        close = it[9].asString
                    )
                }.let { ArrayList(it) }
        }
    }
}
