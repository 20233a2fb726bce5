package android.liqi.com.library.cmoney.client.service.requests.cmportal

import android.liqi.com.library.cmoney.client.model.api.ApiResult
import android.liqi.com.library.cmoney.client.model.api.CMPortalObject
import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.cmoney.client.service.requests.CMPortalRequest
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import com.google.gson.JsonElement

class GetSignalsRequest(guid: String? = null, authToken: String? = null, private val host: String? = null) : CMPortalRequest.DataInterface<ApiResult<ArrayList<CMPortalObject.PickStock.GetSignals>>>{

    override val params: List<Pair<String, Any>>? = null

    /**
     * Evaluated once at construction, so a null guid or authToken takes the UserService value at
     * that moment.
     */
    override val body: String = Gson().toJson(
            mapOf(
                    "AppId" to CMPortalRequest.appId,
                    "Guid" to (guid ?: UserService.instance.guid),
                    "AuthToken" to (authToken ?: UserService.instance.authToken)
            )
    )

    override val deserializer: ResponseDeserializable<ApiResult<ArrayList<CMPortalObject.PickStock.GetSignals>>> = Deserializer()

    override val path: String = CMPortalRequest.Path.GET_SIGNALS.value

    override val basePath: String? get() = host?.let { it + "/CMPortal" } ?: super.basePath

    class Deserializer : ResponseDeserializable<ApiResult<ArrayList<CMPortalObject.PickStock.GetSignals>>>{

        override fun deserialize(content: String): ApiResult<ArrayList<CMPortalObject.PickStock.GetSignals>> {

            // Rows is read from the top-level object. If it is missing, the loop below throws
            // instead of yielding an empty list.
            val asJsonArray = Gson().fromJson(content, JsonElement::class.java).asJsonObject.getAsJsonArray("Rows")
            val list = arrayListOf<CMPortalObject.PickStock.GetSignals>()
            asJsonArray.forEach {
                val detail = it.asJsonArray
                // A row needs at least 17 cells: a time string, then 16 integers. Shorter rows are
                // skipped without notice, and cells past index 16 are ignored.
                when{
                    detail.size() >= 17 -> {
                        val time = detail[0].asString
                        // A non-numeric cell in columns 1 to 16 throws and aborts the whole reply,
                        // not just that row.
                        val p1 = detail[1].asInt
                        val p2 = detail[2].asInt
                        val p3 = detail[3].asInt
                        val p4 = detail[4].asInt
                        val p5 = detail[5].asInt
                        val p6 = detail[6].asInt
                        val p7 = detail[7].asInt
                        val p8 = detail[8].asInt
                        val p9 = detail[9].asInt
                        val p10 = detail[10].asInt
                        val p11 = detail[11].asInt
                        val p12 = detail[12].asInt
                        val p13 = detail[13].asInt
                        val p14 = detail[14].asInt
                        val p15 = detail[15].asInt
                        val p16 = detail[16].asInt
                        list.add(CMPortalObject.PickStock.GetSignals(time, p1, p2, p3, p4, p5, p6, p7, p8, p9, p10, p11, p12, p13, p14, p15, p16))
                    }
                }
            }
            // Always Success, even when no row qualified and the list is empty.
            return ApiResult.Success(list)
        }
    }

}
