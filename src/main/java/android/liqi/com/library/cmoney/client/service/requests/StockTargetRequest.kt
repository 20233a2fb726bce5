/*
 * Describes a request for the user's stock target, with parameters fixed at construction from the
 * app id and the current guid and auth token; its deserializer checks for a TseAndOtc member
 * before mapping the full text onto StockTarget.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.StockTarget
import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.cmoney.client.service.deserializers.JsonObjectDeserializer
import com.google.gson.Gson

class StockTargetRequest: AppRequest.DataInterface<StockTarget> {
    override val body: String? = null
    override val params: List<Pair<String, Any?>> = listOf(
        Pair("AppId", AppRequest.appId),
        Pair("Guid", UserService.instance.guid),
        Pair("AuthToken", UserService.instance.authToken)
    )
    override val deserializer = Deserializer()
    override val path: String
      get() = AppRequest.Path.GET_TARGET.value

    class Deserializer : IISResponseDeserializable<StockTarget> {
        override fun deserialize(content: String): StockTarget {
            val response = JsonObjectDeserializer().deserialize(content)
            // Without TseAndOtc the raw content is thrown as the exception message, so callers see
            // the server's reply.
            return if (response?.get("TseAndOtc") == null) {
                throw Exception(content)
            } else {
                Gson().fromJson(content, StockTarget::class.java)
            }
        }
    }
}
