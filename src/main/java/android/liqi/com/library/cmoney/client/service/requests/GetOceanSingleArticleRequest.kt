/*
 * Builds a request for one article that posts a JSON body with the article id, the need-info
 * flags, the app id and the user's guid and token. Its deserializer reads the article from
 * Data.Article and copies the nested author fields onto the article itself.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.ArticleInfo
import android.liqi.com.library.cmoney.client.service.UserService
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

class GetOceanSingleArticleRequest(articleId: Int, articleNeedInfo: Int) :
    OceanRequest.DataInterface<ArticleInfo> {

    override val path: String = OceanRequest.Path.GET_SINGLE_ARTICLE.value
    override val params: List<Pair<String, Any>>? = null
    /**
     * Built eagerly, so it captures the guid and token current when the request object is created.
     */
    override val body: String =
        Gson().toJson(
            mapOf(
                "ArticleNeedInfo" to articleNeedInfo,
                "ArticleId" to articleId,
                "AppId" to OceanRequest.appId,
                "Guid" to UserService.instance.guid,
                "AuthToken" to UserService.instance.authToken
            )
        )
    override val deserializer = Deserializer()
    override val headers: Map<String, String>? = null

    class Deserializer : IISResponseDeserializable<ArticleInfo> {
        override fun deserialize(content: String): ArticleInfo {
            // The reply wraps the article as {"Data": {"Article": {...}}}; only that inner object
            // is mapped.
            val data = Gson().fromJson(content, JsonObject::class.java)["Data"]
            val jsonArticle = data.asJsonObject["Article"]
            val articleInfoType = object : TypeToken<ArticleInfo>() {}.type
            return Gson().fromJson<ArticleInfo>(jsonArticle, articleInfoType).apply {
                // When authorInfo is absent, the flat author fields keep whatever Gson parsed for
                // them.
                authorInfo?.let {
                    authorName = it.channelName
                    authorChannelId = it.channelId
                    authorChannelType = it.channelType
                    authorImage = it.image
                    levelInfo = it.levelInfo
                    diamondInfo = it.diamondInfo
                }
            }
        }
    }
}
