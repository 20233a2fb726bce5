/*
 * Describes the request that binds a country code and phone number to the current user on the
 * LOGINCHECK path. The params are fixed at construction from UserService. The deserializer first
 * looks for an error code in the reply before treating it as a normal BindingCellPhoneResult.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.BindingCellPhoneResult
import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.cmoney.client.service.deserializers.ErrorDeserializer
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import android.liqi.com.library.cmoney.client.service.requests.IISRequest.Action
import android.liqi.com.library.cmoney.client.service.requests.IISRequest.Path
import android.liqi.com.library.cmoney.client.service.requests.IISRequest.Companion.appId

/**
 *  綁定手機
 */
class BindingCellPhoneRequest(countryCode: String, phoneNumber: String) : IISRequest.DataInterface<BindingCellPhoneResult> {

    /**
     * The !! throws a NullPointerException when no token is stored at construction.
     */
    override val params: List<Pair<String, Any?>> = listOf(
        "Action" to Action.BIND_CELLPHONE.value,
        "Guid" to UserService.instance.guid,
        "AuthToken" to UserService.instance.authToken!!,
        "AppId" to appId,
        "CountryCode" to countryCode,
        "Cellphone" to phoneNumber
    )
    override val body: String? = null

    override val deserializer: ResponseDeserializable<BindingCellPhoneResult> = Deserializer()

    override val path: String = Path.LOGINCHECK.value

    class Deserializer : IISResponseDeserializable<BindingCellPhoneResult> {
        private val numberAlreadyBindCode = 5
        override fun deserialize(content: String): BindingCellPhoneResult {
            val e = ErrorDeserializer(content)
            // Any non-null code ends here. Code 5 maps to NumberAlreadyBinding, and any other
            // code, such as 3, maps to Other with the reply's message. Only when no code is found
            // does Gson parse the whole reply below.
            e.deserializeCode()?.let { code ->
                return when(code) {
                    numberAlreadyBindCode -> BindingCellPhoneResult(error = BindingCellPhoneResult.Error.NumberAlreadyBinding)
                    else -> BindingCellPhoneResult(error = BindingCellPhoneResult.Error.Other(e.deserializeMsg()))
                }
            }

            return Gson().fromJson(content, BindingCellPhoneResult::class.java)
        }
    }
}
