/*
 * Requests instant trading data for a set of targets and parses the reply with a plain Gson into a
 * SimpleTicksResult. The guid and auth token are read from UserService.instance each time params
 * is read, not when the request is built.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.api.SimpleTicksResult
import android.liqi.com.library.cmoney.client.service.UserService
import android.text.TextUtils
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

class GetSimpleTicksRequest(
        val commonKeys: ArrayList<String>,
        val statusCodes: ArrayList<String>
) : IISRequest.DataInterface<SimpleTicksResult> {

    override val body: String? = null
    override val path = IISRequest.Path.INSTANTTRADING.value

    /**
     * The target keys and status codes are sent comma-joined. For example, ["2330", "2317"]
     * becomes "2330,2317", and an empty list becomes an empty string.
     */
    override val params: List<Pair<String, Any?>>
        get() = listOf(
                "action" to IISRequest.Action.GET_TARGETS_INSTANT_DATA.value,
                "commkeys" to TextUtils.join(",", commonKeys),
                "statusCodes" to TextUtils.join(",", statusCodes),
                "AppId" to IISRequest.appId,
                "Guid" to UserService.instance.guid,
                "AuthToken" to UserService.instance.authToken
        )

    override val deserializer: ResponseDeserializable<SimpleTicksResult> = Deserializer()

    class Deserializer : IISResponseDeserializable<SimpleTicksResult> {
        // A new Gson with no custom adapters is created on each call.
        override fun deserialize(content: String): SimpleTicksResult
                = Gson().fromJson(content, SimpleTicksResult::class.java)
    }

}
