/*
 * Sends guid and accessToken to the login-check path, using capitalised parameter keys. The reply
 * comes back as a raw JsonObject, and the caller reads the fields it needs.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.service.deserializers.JsonObjectDeserializer
import com.google.gson.JsonObject

class GetAuthRequest(
    guid: String,
    accessToken: String
) : IISRequest.DataInterface<JsonObject> {

    override val body: String? = null

    override val path: String
        get() = IISRequest.Path.LOGINCHECK.value

    override val params: List<Pair<String, Any>> = listOf(
        "Action" to IISRequest.Action.GETAUTH.value,
        "AppId" to IISRequest.appId,
        "Guid" to guid,
        "AuthToken" to accessToken
    )

    override val deserializer = JsonObjectDeserializer()

}
