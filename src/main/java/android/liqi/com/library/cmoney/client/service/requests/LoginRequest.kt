/*
 * Builds the login-check call for either an email-and-password login or a Facebook-token login,
 * and turns the answer into LoginData with loginState set. The params getter picks the action and
 * fields from the LoginType. The Deserializer, given the same LoginType, decides which response
 * codes count as success.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.LoginData
import android.liqi.com.library.cmoney.client.model.LoginState
import android.liqi.com.library.extension.md5
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

class LoginRequest(private val loginType: LoginType) : IISRequest.DataInterface<LoginData> {

    override val body: String? = null

    override val path: String = IISRequest.Path.LOGINCHECK.value

    /**
     * A getter, so the list is rebuilt on each read; the password is passed through md5() before
     * sending, and both kinds add AppId and Device.
     */
    override val params: List<Pair<String, Any?>>
        get() = when (loginType) {
            is LoginType.NormalLogin -> listOf(
                "Action" to IISRequest.Action.GETLOGINGUID.value,
                "Account" to loginType.email,
                "Password" to loginType.password.md5(),
                "AppId" to IISRequest.appId,
                "Device" to IISRequest.deviceType)
            is LoginType.FBLogin -> listOf(
                "Action" to IISRequest.Action.FACEBOOKLOGIN.value,
                "FbAccessToken" to loginType.token,
                "AppId" to IISRequest.appId,
                "Device" to IISRequest.deviceType)
        }

    /**
     * The same loginType goes to the deserializer so the success codes match the kind of login.
     */
    override val deserializer: ResponseDeserializable<LoginData> = Deserializer(loginType)

    /**
     * ResponseCode 1 and 110 are a login; a Facebook login also takes 2 (a new member).
     */
    class Deserializer(private val loginType: LoginType) : IISResponseDeserializable<LoginData> {
        override fun deserialize(content: String): LoginData {
            // loginState is then overwritten whatever the JSON held.
            val loginData = Gson().fromJson(content, LoginData::class.java)
            // E.g. code 2 yields SUCCESS for FBLogin but INVALID_ACCOUNT_OR_PASSWORD for
            // NormalLogin.
            val successCodes = if (loginType is LoginType.FBLogin) listOf(1, 2, 110) else listOf(1, 110)
            // Any other code becomes INVALID_ACCOUNT_OR_PASSWORD; UNKNOWN is never set here.
            loginData.loginState = if (loginData.responseCode in successCodes) LoginState.SUCCESS else LoginState.INVALID_ACCOUNT_OR_PASSWORD
            return loginData
        }
    }
}
