/*
 * Requests DtNo 5707733 from the GETDTNODATA endpoint for one index code and turns the reply into
 * a list of dated price rows. The constructor values are used only in the ParamStr string that
 * params builds. The nested Deserializer takes the raw response text and reads the "Data" array
 * column by column.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.api.DateOrder
import android.liqi.com.library.cmoney.client.model.api.DtNoObject
import android.liqi.com.library.cmoney.client.service.deserializers.JsonObjectDeserializer
import android.liqi.com.library.extension.toDate
import com.github.kittinunf.fuel.core.ResponseDeserializable

class GetDtNo5707733Request(
    private val indexCode: String,
    private val dataDays: Int,
    private val dateOrder: DateOrder
) : IISRequest.DataInterface<ArrayList<DtNoObject.Data5707733>> {
    override var body: String? = null
    override val path: String = IISRequest.Path.GETDTNODATA.value
    override val params: List<Pair<String, Any?>>
        get() = listOf(
            "action" to IISRequest.Action.GETDTNODATA.value,
            "DtNo" to "5707733",
            "ParamStr" to "AssignID=$indexCode;DTMode=0;DTRange=$dataDays;DTOrder=${dateOrder.code};MajorTable=M254;MTPeriod=0;",
            "AssignID" to "",
            "KeyMap" to "",
            "FilterNo" to 0
        )
    override val deserializer: ResponseDeserializable<ArrayList<DtNoObject.Data5707733>> = Deserializer()

    class Deserializer : IISResponseDeserializable<ArrayList<DtNoObject.Data5707733>> {
        override fun deserialize(content: String): ArrayList<DtNoObject.Data5707733>? {
            // The reply must parse as a JSON object that holds a "Data" array of rows, and each
            // row needs at least nine columns because values are read by position.
            val jsonObject = JsonObjectDeserializer().deserialize(content)!!
            val jsonArray = jsonObject.getAsJsonArray("Data")
            return jsonArray
                .mapNotNull { it.asJsonArray }
                .mapNotNull {
                    DtNoObject.Data5707733(
                        date = it[0].asString.toDate("yyyyMMdd") ?: return@mapNotNull null,
                        high = it[1].asString,
                        low = it[2].asString,
                        open = it[3].asString,
                        close = it[4].asString,
                        volume = it[5].asString,
                        quote_change = it[6].asString,
                        week_k_9 = it[7].asString,
                        week_d_9 = it[8].asString
                    )
                }.let { ArrayList(it) }
        }
    }
}
