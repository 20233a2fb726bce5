/*
 * Describes a query to the media path for the app's list of media summaries, sent with the session
 * guid and auth token; the nested deserializer turns the "MediaInfos" array of the JSON reply into
 * MediaRoughInfo objects.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.MediaRoughInfo
import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.cmoney.client.service.deserializers.JsonObjectDeserializer
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

class GetMediaRoughInfoRequest : IISRequest.DataInterface<MutableList<MediaRoughInfo>> {

    /**
     * Session values are captured once, when the request is constructed.
     */
    override val params: List<Pair<String, Any?>> = listOf(
        "action" to IISRequest.Action.GET_MEDIA_LIST.value,
        "guid" to UserService.instance.guid,
        "appId" to IISRequest.appId,
        "authToken" to UserService.instance.authToken
    )

    override val body: String? = null

    override val deserializer: ResponseDeserializable<MutableList<MediaRoughInfo>> = Deserializer()

    override val path: String = IISRequest.Path.MEDIA.value

    class Deserializer : IISResponseDeserializable<MutableList<MediaRoughInfo>> {

        override fun deserialize(content: String): MutableList<MediaRoughInfo> {
            // One Gson instance is reused for every element of the array.
            val gson = Gson()
            // Throws NullPointerException when the body isn't parsed as an object or has no
            // "MediaInfos" key, rather than returning null.
            return JsonObjectDeserializer().deserialize(content)
                ?.getAsJsonArray("MediaInfos")!!
                .map { gson.fromJson(it, MediaRoughInfo::class.java) }
                .toMutableList()
        }
    }
}
