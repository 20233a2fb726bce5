/*
 * Builds the request that fetches a page of articles, sending no body or extra headers. The params
 * list starts with the action and credentials shared by every scope, then adds the fields that the
 * chosen Scope needs. The nested Deserializer turns the response's "Articles" array into Article
 * objects.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.Article
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

class GetArticleRequest(
    private val scope: Scope,
    private val fetchCount: Int,
    private val guid: String,
    private val accessToken: String
) : IISRequest.DataInterface<ArrayList<Article>> {

    override val body: String? = null

    override val headers: Map<String, String>? = null

    override val path: String
        get() = IISRequest.Path.MOBILECODE.value

    /**
     * This is a getter, so the list is rebuilt on every read. The four shared pairs are added
     * first, scope-specific pairs are appended inside apply, and the result is copied into a
     * read-only List.
     */
    override val params: List<Pair<String, Any>>
        get() {
            return arrayListOf<Pair<String, Any>>(
                "action" to scope.action,
                "appid" to IISRequest.appId,
                "guid" to guid,
                "authtoken" to accessToken
            ).apply {
                // The when is exhaustive over the sealed Scope subtypes. StockArticles sends
                // fetchCount under "fetchsize" and the start id under "articleId", not
                // "baseArticleId". For example, Hottest(20) with fetchCount 10 yields action,
                // appid, guid, authtoken, fetchCount=10, skipCount=20.
                when (scope) {
                    is Scope.Latest -> {
                        add("fetchCount" to fetchCount)
                        add("baseArticleId" to scope.startFromArticleId)
                    }
                    is Scope.Hottest -> {
                        add("fetchCount" to fetchCount)
                        add("skipCount" to scope.skipCount)
                    }
                    is Scope.StockArticles -> {
                        add("stockId" to scope.stockID)
                        add("fetchsize" to fetchCount)
                        add("articleId" to scope.startFromArticleId)
                        add("ReplyFetchSize" to scope.replyFetchSize)
                        add("IsIncludeLimitedAskArticle" to scope.isIncludeLimitedAskArticle)
                    }
                }
            }.toList()
        }

    override val deserializer = Deserializer()

    class Deserializer : IISResponseDeserializable<ArrayList<Article>> {
        // The content is parsed twice: once into a JsonObject to pull out "Articles", then again
        // on that array with a Gson that uses Article.Deserializer for each element. A response
        // without "Articles" gives an empty list rather than null.
        override fun deserialize(content: String): ArrayList<Article> {
            val array = Gson().fromJson(
                content, JsonObject::class.java
            ).getAsJsonArray("Articles")

            return if (array != null) {
                // The anonymous TypeToken subclass keeps the generic ArrayList<Article> type,
                // which would otherwise be erased at runtime.
                val typeToken = object : TypeToken<ArrayList<Article>>() {}.type
                GsonBuilder()
                    .registerTypeAdapter(Article::class.java, Article.Deserializer())
                    .create()
                    .fromJson(array, typeToken)
            } else {
                arrayListOf<Article>()
            }
        }

    }

    /**
     * The subtype selects both the server action and which extra parameters the request sends.
     */
    sealed class Scope {

        abstract val action: String

        data class Latest(val startFromArticleId: Int) : Scope() {
            override val action: String
                get() = IISRequest.Action.GETLATESTARTICLES.value

        }

        data class Hottest(val skipCount: Int) : Scope() {
            override val action: String
                get() = IISRequest.Action.GETHOTTESTARTICLES.value
        }

        /**
         * The two defaulted fields are still always sent, as 0 and false, when the caller leaves
         * them out.
         */
        data class StockArticles(
            val stockID: String,
            val startFromArticleId: Int,
            val replyFetchSize: Int = 0,
            val isIncludeLimitedAskArticle: Boolean = false
        ) : Scope() {
            override val action: String
                get() = IISRequest.Action.STOCKARTICLES.value
        }
    }

}
