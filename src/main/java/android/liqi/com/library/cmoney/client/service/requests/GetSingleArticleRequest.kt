/*
 * Fetches one article by id, sending the app id, guid and access token as query parameters, and
 * sends no body or extra headers. The deserializer registers Article.Deserializer so that Gson
 * hands the whole response to it to build the Article.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.Article
import com.google.gson.GsonBuilder

class GetSingleArticleRequest(private val articleId: Int,
                              private val guid: String,
                              private val accessToken: String)
    : IISRequest.DataInterface<Article> {

    override val body: String? = null
    override val headers: Map<String, String>? = null

    override val path = IISRequest.Path.MOBILECODE.value

    /**
     * The access token is sent under the "authtoken" key.
     */
    override val params: List<Pair<String, Any>>
        get() = listOf("action" to IISRequest.Action.GET_SINGLE_ARTICLE.value,
                "appid" to IISRequest.appId,
                "guid" to guid,
                "authtoken" to accessToken,
                "ArticleId" to articleId)

    override val deserializer: Deserializer

    init {
        deserializer = Deserializer()
    }

    class Deserializer : IISResponseDeserializable<Article> {

        override fun deserialize(content: String): Article {

            // A new Gson carrying the Article adapter is built on each call.
            val gson = GsonBuilder()
                    .registerTypeAdapter(Article::class.java, Article.Deserializer())
                    .create()

            return gson.fromJson(content, Article::class.java)


        }
    }
}
