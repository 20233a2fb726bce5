/*
 * Builds an IAP check call that sends a store receipt with the current member's Guid and
 * AuthToken, then turns the answer into a Boolean.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.ResponseCodeData
import android.liqi.com.library.cmoney.client.service.UserService
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

class CheckAndroidReceiptRequest(receipt: String) : IISRequest.DataInterface<Boolean> {

    /**
     * Guid and AuthToken are read from UserService once, when the request is built, so a request
     * built before login carries the earlier values.
     */
    override val params: List<Pair<String, Any?>> = listOf(
        "Action" to IISRequest.Action.ANDROID_CHECK_RECEIPT.value,
        "Guid" to UserService.instance.guid,
        "AppId" to IISRequest.appId,
        "AuthToken" to UserService.instance.authToken,
        "Receipt" to receipt)

    /**
     * No body; everything travels as parameters.
     */
    override val body: String? = null
    override val path: String = IISRequest.Path.IAP_CHECK.value
    override val deserializer: ResponseDeserializable<Boolean> = Deserializer()

    /**
     * The receipt counts only when the server answers ResponseCode 1.
     */
    class Deserializer : IISResponseDeserializable<Boolean> {
        // A fresh Gson is used per call; malformed JSON makes fromJson throw instead of returning
        // false.
        override fun deserialize(content: String): Boolean =
            Gson().fromJson(content, ResponseCodeData::class.java).state == ResponseCodeData.ResponseCodeState.SUCCESS
    }
}
