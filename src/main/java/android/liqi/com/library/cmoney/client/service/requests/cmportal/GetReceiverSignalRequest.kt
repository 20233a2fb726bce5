/*
 * Requests receiver signals from CMPortal and returns them as a list of string arrays, one per
 * element of the reply's top-level JSON array. The body is built at construction and falls back to
 * UserService.instance for Guid and AuthToken when they are null. A non-null host replaces the
 * default base path with host plus /CMPortal.
 */
package android.liqi.com.library.cmoney.client.service.requests.cmportal

import android.liqi.com.library.cmoney.client.model.api.ApiResult
import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.cmoney.client.service.requests.CMPortalRequest
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken

class GetReceiverSignalRequest(guid: String? = null, authToken: String? = null, private val host: String? = null) : CMPortalRequest.DataInterface<ApiResult<ArrayList<Array<String>>>>{

    override val params: List<Pair<String, Any>>? = null

    override val body: String = Gson().toJson(
            mapOf(
                    "AppId" to CMPortalRequest.appId,
                    "Guid" to (guid ?: UserService.instance.guid),
                    "AuthToken" to (authToken ?: UserService.instance.authToken)
            )
    )

    override val deserializer: ResponseDeserializable<ApiResult<ArrayList<Array<String>>>> = Deserializer()

    override val path: String = CMPortalRequest.Path.GET_RECEIVER_SIGNAL.value

    override val basePath: String? get() = host?.let { it + "/CMPortal" } ?: super.basePath

    class Deserializer : ResponseDeserializable<ApiResult<ArrayList<Array<String>>>>{

        override fun deserialize(content: String): ApiResult<ArrayList<Array<String>>> {

            // The reply must be a top-level JSON array; any other shape makes asJsonArray throw.
            val asJsonArray = Gson().fromJson(content, JsonElement::class.java).asJsonArray
            return when{
                // Fewer than three elements counts as failure: a reply of [["a"],["b"]] has size 2
                // and yields Fail(-1, "Failed").
                asJsonArray.size() >= 3 -> {
                    // The array is turned back into text and parsed again, so the TypeToken can
                    // give Gson the full ArrayList<Array<String>> type.
                    ApiResult.Success(Gson().fromJson<ArrayList<Array<String>>>(asJsonArray.toString(), object : TypeToken<ArrayList<Array<String>>>() {}.type))
                }
                else -> {
                    ApiResult.Fail(-1, "Failed")
                }
            }
        }
    }

}
