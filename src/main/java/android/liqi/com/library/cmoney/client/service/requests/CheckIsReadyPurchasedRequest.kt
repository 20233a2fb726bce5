/*
 * Asks the IAP check endpoint whether the member's purchase is ready, sending Guid, AuthToken and
 * AppId, and parses the whole JSON answer into ReadyPurchasedResponse.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.ReadyPurchasedResponse
import android.liqi.com.library.cmoney.client.service.UserService
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

class CheckIsReadyPurchasedRequest : IISRequest.DataInterface<ReadyPurchasedResponse> {

    override val params: List<Pair<String, Any?>> = listOf(
        "Action" to IISRequest.Action.IS_READY_PURCHASED.value,
        "Guid" to UserService.instance.guid,
        "AppId" to IISRequest.appId,
        "AuthToken" to UserService.instance.authToken)

    override val body: String? = null
    /**
     * Same IAP_CHECK path as the receipt check; the Action parameter tells the two apart.
     */
    override val path: String = IISRequest.Path.IAP_CHECK.value
    override val deserializer: ResponseDeserializable<ReadyPurchasedResponse> = Deserializer()

    class Deserializer : IISResponseDeserializable<ReadyPurchasedResponse> {
        // Returns the parsed object as is, without checking any response code.
        override fun deserialize(content: String): ReadyPurchasedResponse =
            Gson().fromJson(content, ReadyPurchasedResponse::class.java)
    }
}
