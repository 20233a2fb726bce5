/*
 * Builds a query-only request for a video play list starting at baseId and fetching fetchSize
 * items. The guid and token are passed in by the caller rather than read from UserService. The
 * deserializer parses the whole reply as Media and returns only its playList.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.Media
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

class GetPlayListRequest(guid: String, authToken: String, baseId: Int, fetchSize: Int) : CMTalkRequest.DataInterface<ArrayList<Media.Video>> {

    override val path: String = CMTalkRequest.Path.MEDIA.value
    override val params: List<Pair<String, Any>> = listOf(
        "action" to CMTalkRequest.Action.GET_TARGET_PLAY_LIST.value,
        "mediatype" to 2,
        "baseid" to baseId,
        "fetchsize" to fetchSize,
        "appId" to CMTalkRequest.appId,
        "Guid" to guid,
        "AuthToken" to authToken
    )
    override val body: String? = null
    override val deserializer: ResponseDeserializable<ArrayList<Media.Video>> = Deserializer()

    class Deserializer: IISResponseDeserializable<ArrayList<Media.Video>> {
        // Every other field of the parsed Media is discarded.
        override fun deserialize(content: String) = Gson().fromJson(content, Media::class.java).playList
    }


}
