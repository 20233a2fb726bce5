/*
 * Asks the IAP_CHECK path for an Android transaction id. It takes the guid and auth token from
 * UserService.instance rather than from arguments and returns the reply's "TransactionId" field as
 * a string.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.service.UserService
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import com.google.gson.JsonObject
import android.liqi.com.library.cmoney.client.service.requests.IISRequest.Action
import android.liqi.com.library.cmoney.client.service.requests.IISRequest.Path
import android.liqi.com.library.cmoney.client.service.requests.IISRequest.Companion.appId

internal class GetTransactionIdRequest: IISRequest.DataInterface<String> {
    /**
     * Built at construction, so the guid and token are whatever UserService holds at that moment;
     * a new instance is needed to pick up later values.
     */
    override val params: List<Pair<String, Any?>> = listOf(
            Pair("Action", Action.GET_ANDROID_TRANSACTION_ID.value),
            Pair("Guid", UserService.instance.guid),
            Pair("AppId", appId),
            Pair("AuthToken", UserService.instance.authToken)
    )
    override val path = Path.IAP_CHECK.value
    override val deserializer: ResponseDeserializable<String> = Deserializer()
    override val body: String? = null

    class Deserializer : IISResponseDeserializable<String> {
        override fun deserialize(content: String): String {
            val response = Gson().fromJson(content, JsonObject::class.java)
            // If the reply has no TransactionId key, get returns null and this call throws instead
            // of returning a string.
            return response.get("TransactionId").asString
        }
    }
}
