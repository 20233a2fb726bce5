/*
 * Builds an IISRequest for the detail of one media item, identified by mediaId, using the MEDIA
 * path and no body. The nested Deserializer parses the response as a JSON object. If that object
 * holds an Error key it throws; otherwise it maps the object to MediaDetailInfo.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.MediaDetailInfo
import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.cmoney.client.service.deserializers.JsonObjectDeserializer
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

class GetMediaDetailInfoRequest(mediaId: Long): IISRequest.DataInterface<MediaDetailInfo> {
    /**
     * guid and authToken are read from UserService once, at construction. device is always sent as
     * 2.
     */
    override val params: List<Pair<String, Any?>> = listOf(
            Pair("action", IISRequest.Action.GET_MEDIA_DETAIL.value),
            Pair("guid", UserService.getInstance().guid),
            Pair("mediaId", mediaId),
            Pair("appId", IISRequest.appId),
            Pair("authToken", UserService.getInstance().authToken),
            Pair("device", 2)
    )
    override val body: String? = null
    override val deserializer: ResponseDeserializable<MediaDetailInfo> get() {
        return deserializerValue
    }
    override val path: String get() {
        return pathValue
    }

    private val deserializerValue = Deserializer()
    private val pathValue = IISRequest.Path.MEDIA.value

    class Deserializer: IISResponseDeserializable<MediaDetailInfo> {
        override fun deserialize(content: String): MediaDetailInfo {
            println()
            val obj = JsonObjectDeserializer().deserialize(content)
            // A response that carries an Error key becomes an exception whose message includes the
            // raw body, so the caller sees the failure instead of a half-filled model.
            if(obj?.get("Error") != null) {
                throw java.lang.Exception("GetMediaDetailInfoRequest:$content")
            }
            // Maps the already parsed object directly, so the text is not parsed a second time.
            return Gson().fromJson(obj, MediaDetailInfo::class.java)
        }
    }
}
