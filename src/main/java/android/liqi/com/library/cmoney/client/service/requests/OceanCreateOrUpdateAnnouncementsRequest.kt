/*
 * Sends a request that links an article to a club channel as its announcement. The channel id is
 * formatted into the path. The app id, guid, auth token and article id go in a JSON body, and the
 * reply is read as a Boolean.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.service.deserializers.IsSuccessDeserializer
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

class OceanCreateOrUpdateAnnouncementsRequest(
    private val guid:String,
    private val authToken:String,
    private val channelId:Long,
    private val articleId:Int
) : OceanRequest.DataInterface<Boolean> {
    override val params: List<Pair<String, Any>>? = null
    override val deserializer: ResponseDeserializable<Boolean> = IsSuccessDeserializer()
    /**
     * Example: a channelId of 42 gives /api/club/42/createorupdateannouncement.
     */
    override val path = OceanRequest.Path.CreateOrUpdateAnnouncement.value.format(channelId)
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
