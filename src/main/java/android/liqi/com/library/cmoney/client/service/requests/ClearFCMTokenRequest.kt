/*
 * Sends the LOGOUT action for the current Guid and AuthToken to the login-check endpoint and
 * reports the IsSuccess flag as a Boolean.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.cmoney.client.service.deserializers.IsSuccessDeserializer
import com.github.kittinunf.fuel.core.ResponseDeserializable

/**
 * Logs the member's device out, so the server stops pushing to its token.
 */
class ClearFCMTokenRequest : IISRequest.DataInterface<Boolean> {

    /**
     * Guid and AuthToken are captured when the object is built, so it must be built while they
     * still hold the session to end.
     */
    override val params: List<Pair<String, Any?>> = listOf(
        "Action" to IISRequest.Action.LOGOUT.value,
        "AppId" to IISRequest.appId,
        "Guid" to UserService.instance.guid,
        "AuthToken" to UserService.instance.authToken)

    override val body: String? = null
    /**
     * Same endpoint as login; only the Action value differs.
     */
    override val path: String = IISRequest.Path.LOGINCHECK.value
    override val deserializer: ResponseDeserializable<Boolean> = IsSuccessDeserializer()
}
