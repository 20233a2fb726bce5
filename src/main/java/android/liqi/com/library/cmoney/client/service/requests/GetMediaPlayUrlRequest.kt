/*
 * Describes a query to the media path that asks for the play URL of one media item; the nested
 * deserializer reads that URL from the JSON reply.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.cmoney.client.service.deserializers.JsonObjectDeserializer
import com.github.kittinunf.fuel.core.ResponseDeserializable

class GetMediaPlayUrlRequest(
    id: Long, appId: Int
) : IISRequest.DataInterface<String> {

    /**
     * Guid and auth token are read from the shared session once, when the request is built, so a
     * later change to the session is not seen by this instance.
     */
    override val params: List<Pair<String, Any?>> = listOf(
        "action" to IISRequest.Action.GET_MEDIA_PLAY_URL.value,
        "guid" to UserService.instance.guid,
        "authtoken" to UserService.instance.authToken,
        "appId" to appId,
        "mediaId" to id
    )

    override val body: String? = null

    override val deserializer: ResponseDeserializable<String> = Deserializer()

    override val path: String = IISRequest.Path.MEDIA.value

    class Deserializer : IISResponseDeserializable<String> {
        override fun deserialize(content: String): String? {
            // Null when the body isn't parsed as a JSON object or has no "Url" key.
            return JsonObjectDeserializer().deserialize(content)?.get("Url")?.asString
        }
    }
}
