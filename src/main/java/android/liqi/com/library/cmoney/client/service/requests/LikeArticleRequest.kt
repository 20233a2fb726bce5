/*
 * Likes an article through the IIS mobile-code path and returns the IsSuccess flag from the reply.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.service.deserializers.JsonObjectDeserializer

class LikeArticleRequest(
    articleID: Int,
    guid: String,
    accessToken: String
): IISRequest.DataInterface<Boolean> {

    override val path = IISRequest.Path.MOBILECODE.value
    override val body: String? = null
    /**
     * The access token goes out under the lowercase authtoken key, written the same way as guid
     * and appId on this path.
     */
    override val params = listOf(
        "action" to IISRequest.Action.LIKEARTICLE.value,
        "guid" to guid,
        "authtoken" to accessToken,
        "appId" to IISRequest.appId,
        "ArticleId" to articleID
    )
    override val deserializer = Deserializer()

    class Deserializer: IISResponseDeserializable<Boolean> {
        override fun deserialize(content: String): Boolean {
            // No parsable object, or no IsSuccess key, gives false.
            val res = JsonObjectDeserializer().deserialize(content)?: return false
            return res.get("IsSuccess")?.asBoolean?: false
        }
    }
}
