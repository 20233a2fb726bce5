/*
 * Sends a cellphone binding verify code to the login-check endpoint with the country code, the
 * number and the member's Guid and AuthToken; IsSuccessDeserializer yields the Boolean.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.cmoney.client.service.deserializers.IsSuccessDeserializer
import com.github.kittinunf.fuel.core.ResponseDeserializable

class CheckBindingCellphoneVerifyCodeRequest(countryCode: String, phoneNumber: String, verifyCode: String) :
    IISRequest.DataInterface<Boolean> {

    /**
     * Fixed at construction, including the UserService values captured then.
     */
    override val params: List<Pair<String, Any?>> = listOf(
        "Action" to IISRequest.Action.CHECK_CELLPHONE_BINDING_VERIFY_CODE.value,
        "Guid" to UserService.instance.guid,
        "AuthToken" to UserService.instance.authToken,
        "AppId" to IISRequest.appId,
        "CountryCode" to countryCode,
        "Cellphone" to phoneNumber,
        "VerifyCode" to verifyCode)

    override val body: String? = null
    /**
     * Shares LOGINCHECK with login and logout; the Action value picks the operation.
     */
    override val path: String = IISRequest.Path.LOGINCHECK.value
    override val deserializer: ResponseDeserializable<Boolean> = IsSuccessDeserializer()
}
