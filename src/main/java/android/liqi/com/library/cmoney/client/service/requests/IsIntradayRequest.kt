/*
 * Asks the IIS instant-trading path whether intraday applies to the signed-in user, sends the
 * credentials as query parameters, and reduces the JSON reply to one Boolean.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.cmoney.client.service.deserializers.JsonObjectDeserializer

import com.github.kittinunf.fuel.core.ResponseDeserializable

class IsIntradayRequest: IISRequest.DataInterface<Boolean> {

    override val path = IISRequest.Path.INSTANTTRADING.value
    override val body: String? = null
    /**
     * The list is built once when the request is created, so it keeps the guid and token
     * UserService held then, not at send time.
     */
    override val params = listOf(
        "action" to IISRequest.Action.IS_INTRADAY.value,
        "Guid" to UserService.instance.guid,
        "AuthToken" to UserService.instance.authToken,
        "AppId" to IISRequest.appId
    )
    override val deserializer: ResponseDeserializable<Boolean> =
        Deserializer()

    class Deserializer: IISResponseDeserializable<Boolean> {
        override fun deserialize(content: String): Boolean {
            // Content that does not parse and a missing IsIntraday key both give false, so false
            // cannot be told apart from a failed call.
            val res = JsonObjectDeserializer().deserialize(content)?: return false
            return res.get("IsIntraday")?.asBoolean?: false
        }
    }
}
