/*
 * Claims the login reward for the current member through the login-check endpoint and returns the
 * parsed ResponseCodeData under the alias LoginRewardResponse.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.ResponseCodeData
import android.liqi.com.library.cmoney.client.service.UserService
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

/**
 * An alias only, so LoginRewardResponse and ResponseCodeData are the same type.
 */
typealias LoginRewardResponse = ResponseCodeData

class LoginRewardRequest : IISRequest.DataInterface<LoginRewardResponse> {

    /**
     * Guid and AuthToken are read from UserService when the request is built.
     */
    override val params: List<Pair<String, Any?>> = listOf(
        "Action" to IISRequest.Action.LOGIN_REWARD.value,
        "Guid" to UserService.instance.guid,
        "AppId" to IISRequest.appId,
        "AuthToken" to UserService.instance.authToken)

    override val body: String? = null
    override val path: String = IISRequest.Path.LOGINCHECK.value
    override val deserializer: ResponseDeserializable<LoginRewardResponse> = Deserializer()

    class Deserializer : IISResponseDeserializable<LoginRewardResponse> {
        // No success check here; the caller reads the code or state from the parsed data.
        override fun deserialize(content: String): LoginRewardResponse =
            Gson().fromJson(content, LoginRewardResponse::class.java)
    }
}
