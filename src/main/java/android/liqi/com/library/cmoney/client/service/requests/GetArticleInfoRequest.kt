/*
 * Requests a batch of articles for either a set of stocks or a set of channels, sent to the
 * mobile-code path with no body or headers. The sealed GetFrom picks the action from its sort
 * type. The params getter adds the shared session fields, then the target's comma-joined id list,
 * a filter for stocks, and the sort-specific pair. The deserializer returns the "Articles" array
 * as a list, or an empty list when the array is absent.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.ArticleInfo
import android.liqi.com.library.cmoney.client.service.UserService
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

class GetArticleInfoRequest(
    private val getFrom: GetFrom,
    private val fetchCount: Int = 20,
    private val isIncludeLimitedAskArticle: Boolean = false
) : IISRequest.DataInterface<ArrayList<ArticleInfo>> {

    /**
     * This is recomputed on each read, so guid and authToken are taken from UserService at that
     * moment, not at construction.
     */
    override val params: List<Pair<String, Any?>>
        get() {
            val params = mutableListOf<Pair<String, Any?>>()
            params.add("Action" to getFrom.action)
            params.add("AppId" to IISRequest.appId)
            params.add("Guid" to UserService.instance.guid)
            params.add("AuthToken" to UserService.instance.authToken)
            params.add("FetchCount" to fetchCount)
            params.add("IsIncludeLimitedAskArticle" to isIncludeLimitedAskArticle)

            when (getFrom) {
                is GetFrom.Stocks -> {
                    // The ids are comma-joined, so ["2330","2317"] becomes "2330,2317". An empty
                    // list sends an empty string.
                    params.add("StockIdList" to getFrom.stockIds.joinToString(","))
                    params.add("FilterType" to getFrom.filterType.value)
                    // This adds BaseArticleId for Latest or SkipCount for Popular. It comes from
                    // the same sortType that chose the action.
                    params.add(getFrom.sortType.clientParameter)
                }
                is GetFrom.Channels -> {
                    params.add("ChannelIdList" to getFrom.channels.joinToString(","))
                    params.add(getFrom.sortType.clientParameter)
                }
            }
            return params
        }

    override val path: String = IISRequest.Path.MOBILECODE.value
    override val body: String? = null
    override val headers: Map<String, String>? = null
    override val deserializer: Deserializer = Deserializer()

    sealed class GetFrom {
        abstract val action: String

        data class Stocks(
            val stockIds: List<String>,
            val filterType: ArticleFilterType,
            val sortType: ArticleSortType
        ) : GetFrom() {
            /**
             * Evaluated once at construction from sortType, so the action and the extra parameter
             * always agree.
             */
            override val action: String = when (sortType) {
                is ArticleSortType.Latest -> IISRequest.Action.GET_STOCK_LATEST_ARTICLES.value
                is ArticleSortType.Popular -> IISRequest.Action.GET_STOCK_POPULAR_ARTICLES.value
            }
        }

        data class Channels(
            val channels: List<Long>,
            val sortType: ArticleSortType
        ) : GetFrom() {
            override val action: String = when (sortType) {
                is ArticleSortType.Latest -> IISRequest.Action.GET_CHANNEL_LATEST_ARTICLES.value
                is ArticleSortType.Popular -> IISRequest.Action.GET_CHANNEL_POPULAR_ARTICLES.value
            }
        }
    }

    sealed class ArticleSortType {
        abstract val clientParameter: Pair<String, Any>

        /**
         * Both defaults are 0, so Latest() sends BaseArticleId=0 and Popular() sends SkipCount=0.
         */
        data class Latest(val baseArticleId: Long = 0) : ArticleSortType() {
            override val clientParameter: Pair<String, Any> = "BaseArticleId" to baseArticleId
        }

        data class Popular(val skipCount: Int = 0) : ArticleSortType() {
            override val clientParameter: Pair<String, Any> = "SkipCount" to skipCount
        }
    }

    /**
     * DISCUSS, NEWS and SIGNAL use distinct powers of two, and ALL is their sum: 1+2+4=7.
     */
    enum class ArticleFilterType(val value: Int) {
        DISCUSS(1),
        NEWS(2),
        SIGNAL(4),
        ALL(7)
    }

    class Deserializer : IISResponseDeserializable<ArrayList<ArticleInfo>> {
        override fun deserialize(content: String): ArrayList<ArticleInfo> {
            val gson = Gson()
            val contentJsonObject = gson.fromJson(content, JsonObject::class.java)
            // getAsJsonArray returns null when the key is missing, which leads to the empty list.
            // A "Articles" member that is not an array throws a cast error instead.
            val articlesJsonArray = contentJsonObject.getAsJsonArray("Articles")
                ?: return arrayListOf()
            val articlesType = object : TypeToken<ArrayList<ArticleInfo>>() {}.type
            return gson.fromJson(articlesJsonArray, articlesType)
        }
    }
}
