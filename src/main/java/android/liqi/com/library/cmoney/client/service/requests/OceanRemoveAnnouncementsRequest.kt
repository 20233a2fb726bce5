/*
 * Sends a request to a club channel's removeannouncement path. The channel id is formatted into
 * the path, and the app id, guid, auth token and article id go in a JSON body. The reply is read
 * as a Boolean by IsSuccessDeserializer.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.service.deserializers.IsSuccessDeserializer
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

class OceanRemoveAnnouncementsRequest(
    private val guid:String,
    private val authToken:String,
    private val channelId:Long,
    private val articleId:Int
) : OceanRequest.DataInterface<Boolean> {
    override val params: List<Pair<String, Any>>? = null
    override val deserializer: ResponseDeserializable<Boolean> = IsSuccessDeserializer()
    override val path = OceanRequest.Path.RemoveAnnouncement.value.format(channelId)
    override val body = getJsonBody()

    private fun getJsonBody(): String {
        val data = mapOf(
            "AppId" to OceanRequest.appId,
            "Guid" to guid,
            "AuthToken" to authToken,
            "ArticleId" to articleId
        )
        return Gson().toJson(data)
    }
}
