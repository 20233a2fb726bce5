/*
 * Requests an access token from the ACCESS_TOKEN path using the stored guid, auth token and app
 * id, and returns the token string found in the reply.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.cmoney.client.service.deserializers.JsonObjectDeserializer

import com.github.kittinunf.fuel.core.ResponseDeserializable

class GetAccessTokenRequest : IISRequest.DataInterface<String> {
    override val body: String?
        get() = null

    /**
     * Unlike a getter, this list is built once when the request object is created, so it keeps the
     * guid and token present at that moment.
     */
    override val params: List<Pair<String, Any?>> = listOf(
                "action" to IISRequest.Action.GET_ACCESS_TOKEN.value,
                "guid" to UserService.instance.guid,
                "authtoken" to UserService.instance.authToken,
                "appId" to IISRequest.Companion.appId)

    override val deserializer: ResponseDeserializable<String> = Deserializer()

    override val path: String
        get() = IISRequest.Path.ACCESS_TOKEN.value


    class Deserializer: IISResponseDeserializable<String> {
        override fun deserialize(content: String): String {
            // If the reply fails to parse or has no AccessToken key, the result is an empty
            // string.
            return JsonObjectDeserializer()
                    .deserialize(content)?.get("AccessToken")?.asString?:""
        }
    }
}
