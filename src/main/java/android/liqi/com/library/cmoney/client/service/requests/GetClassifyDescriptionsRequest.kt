/*
 * Requests classification data from the chip-K endpoint. It turns the reply's Data array of rows
 * into a map keyed by each row's first column. Guid and token come from the caller, and params is
 * rebuilt on each read.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.api.ClassifyDescription
import android.liqi.com.library.cmoney.client.service.deserializers.JsonObjectDeserializer
import com.github.kittinunf.fuel.core.ResponseDeserializable

class GetClassifyDescriptionsRequest(
    val guid: String?,
    val authToken: String?
) : ChipKRequest.DataInterface<HashMap<String, ClassifyDescription>> {

    override val body: String? = null

    override val deserializer: ResponseDeserializable<HashMap<String, ClassifyDescription>> = Deserializer()

    override val path: String = ChipKRequest.Path.CHIP_K.value

    override val params: List<Pair<String, Any?>>
        get() = listOf(
            Pair("action", ChipKRequest.Action.GET_CHIP_K_DATA.value),
            Pair("fundId", ChipKRequest.FundId.GET_CLASSIFY_DATA.value),
            Pair("params", ChipKRequest.Params.GET_CLASSIFY_DATA.value),
            Pair("AppId", ChipKRequest.appId),
            Pair("Guid", guid),
            Pair("AuthToken", authToken)
        )

    class Deserializer : IISResponseDeserializable<HashMap<String, ClassifyDescription>> {
        override fun deserialize(content: String): HashMap<String, ClassifyDescription> {
            val data = hashMapOf<String, ClassifyDescription>()
            val json = JsonObjectDeserializer().deserialize(content)
            // A null parse result throws here, and a missing or non-array Data member fails on
            // asJsonArray below.
            val dataNode = json!!["Data"]
            // Each row needs at least four elements readable as strings; a row whose first value
            // repeats overwrites the earlier entry, so ["A","x","y","z"] is stored under key A.
            dataNode.asJsonArray.forEach {
                val item = it.asJsonArray
                data[item[0].asString] = ClassifyDescription(
                    item[0].asString,
                    item[1].asString,
                    item[2].asString,
                    item[3].asString
                )
            }
            return data
        }
    }
}
