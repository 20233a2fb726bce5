/*
 * Builds an IISRequest for the basic information of one media item. It sends the action, appId,
 * the current user's guid and authToken, and the mediaId, with no body and no headers. The nested
 * Deserializer hands the whole response text straight to Gson as MediaInfo.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.MediaInfo
import android.liqi.com.library.cmoney.client.service.UserService
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

class GetMediaInfoRequest(mediaId: Long) : IISRequest.DataInterface<MediaInfo> {
    /**
     * This is the only request in this group that overrides headers, and it sets them to null.
     */
    override val headers: Map<String, String>? = null
    override val params: List<Pair<String, Any?>> = listOf(
        Pair("action", IISRequest.Action.GET_MEDIA_INFO.value),
        Pair("appId", IISRequest.appId),
        Pair("guid", UserService.getInstance().guid),
        Pair("authToken", UserService.getInstance().authToken),
        Pair("mediaId", mediaId)
    )
    override val body: String? = null

    override val deserializer: ResponseDeserializable<MediaInfo> get() {
        return deserializerValue
    }
    override val path: String get() {
        return pathValue
    }

    /**
     * These are plain fields read through the getters above. Their declaration order does not
     * matter, because the getters run only when accessed.
     */
    private val pathValue = IISRequest.Path.MEDIA.value
    private val deserializerValue = Deserializer()

    class Deserializer: IISResponseDeserializable<MediaInfo> {
        override fun deserialize(content: String): MediaInfo? {
            // Unlike the detail request, this passes the raw text to Gson without any object step
            // or Error check.
            return Gson().fromJson(content, MediaInfo::class.java)
        }
    }
}
