/*
 * Tells the mobile push endpoint whether the current member wants push notifications, sending the
 * flag with AppId, Guid and AuthToken, and returns the IsSuccess flag.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.cmoney.client.service.deserializers.IsSuccessDeserializer
import com.github.kittinunf.fuel.core.ResponseDeserializable

class UpdatePushPermissionRequest(isNeedPush: Boolean) : IISRequest.DataInterface<Boolean> {

    /**
     * Guid and AuthToken are captured when the request is built, so build it while the session is
     * current.
     */
    override val params: List<Pair<String, Any?>> = listOf(
        "Action" to IISRequest.Action.UPDATE_IF_NEED_PUSH.value,
        "IsNeedPush" to isNeedPush,
        "AppId" to IISRequest.appId,
        "Guid" to UserService.instance.guid,
        "AuthToken" to UserService.instance.authToken)

    override val body: String? = null
    /**
     * MOBILE_PUSH, unlike the login-check calls that share LOGINCHECK.
     */
    override val path: String = IISRequest.Path.MOBILE_PUSH.value
    override val deserializer: ResponseDeserializable<Boolean> = IsSuccessDeserializer()
}
