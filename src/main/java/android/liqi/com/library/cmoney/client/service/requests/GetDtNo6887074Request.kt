/*
 * Requests the data table for DtNo 6887074 for one commkey and wraps the parsed rows in an
 * ApiResult. commkey becomes the AssignID entry of ParamStr, alongside fixed table options, and
 * the session guid and auth token come from UserService.instance each time params is read.
 * Deserializer turns each row of the reply's "Data" array into a DtNoObject.Data6887074 made of a
 * date and two strings.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.api.ApiResult
import android.liqi.com.library.cmoney.client.model.api.DtNoObject
import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.extension.toDate
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import com.google.gson.JsonElement

class GetDtNo6887074Request( private val commkey: String) : IISRequest.DataInterface<ApiResult<ArrayList<DtNoObject.Data6887074>>> {
    override val deserializer: ResponseDeserializable<ApiResult<ArrayList<DtNoObject.Data6887074>>> = Deserializer()
    override val body: String?
        get() = null
    override val path: String
        get() = IISRequest.Path.GETDTNODATA.value
    override val params: List<Pair<String, Any?>>
        get() {
            return listOf(
                "action" to IISRequest.Action.GETDTNODATA.value,
                "DtNo" to "6887074",
                "ParamStr" to "AssignID=$commkey;DTMode=0;DTRange=2500;DTOrder=1;MajorTable=M815;MTPeriod=0;",
                "FilterNo" to 0,
                "AppId" to IISRequest.appId,
                "Guid" to UserService.instance.guid,
                "AuthToken" to UserService.instance.authToken
            )
        }

    class Deserializer : ResponseDeserializable<ApiResult<ArrayList<DtNoObject.Data6887074>>> {
        override fun deserialize(content: String): ApiResult<ArrayList<DtNoObject.Data6887074>>? {
            val json = Gson().fromJson(content, JsonElement::class.java).asJsonObject
            // A reply with no Data key gives ApiResult.Fail with code -1 and does not throw.
            if (!json.has("Data")) return ApiResult.Fail(-1, "Failed")
            val contextArray = json.get("Data").asJsonArray

            val list = arrayListOf<DtNoObject.Data6887074>()
            for(it in contextArray) {
                // Column 0 is parsed with the yyyyMMdd pattern and asserted non-null, so a null
                // from toDate throws NullPointerException instead of skipping the row. Each row
                // must have at least three elements.
                list.add(DtNoObject.Data6887074(
                    it.asJsonArray.get(0).asString.toDate("yyyyMMdd")!!,
                    it.asJsonArray.get(1).asString,
                    it.asJsonArray.get(2).asString
                ))
            }
            // An empty Data array still gives Success with an empty list.
            return ApiResult.Success(list)
        }
    }
}
