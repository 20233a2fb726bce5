/*
 * Builds the JSON request that fetches articles for a list of stock ids, and turns the server's
 * reply into ArticleInfo objects. A Scope picks the endpoint path and adds or replaces one body
 * field. A Config, filled through chained calls, supplies the source app, the paging counts and
 * the ArticleNeedInfo bit mask. The body is built once, when the request object is constructed,
 * and it reads the user's Guid and AuthToken from UserService at that moment. The Config must
 * therefore be fully set up before it is passed in. The Deserializer reads the "Articles" array
 * and copies each article's nested author data onto flat fields.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.ArticleInfo
import android.liqi.com.library.cmoney.client.service.UserService
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

/**
 * 此Request提供取得最新文章、熱門文章等功能，依據傳進的Scope與其參數，達到取得不同文章的功能，設置訊息需要與否由Config決定。
 *
 * StockIdList:{股票Id列表}
 * SkipCount:{略過幾筆}
 * FetchCount:{取得幾筆}
 * ArticleNeedInfo:文章資訊過濾器
 * FromAppId:{來源APP代碼}
 * Guid:{使用者的guid}
 * AuthToken:{使用者的AuthToken}
 */
class OceanArticleRequest(
        stockIdList: List<String>,
        scope: Scope,
        config: Config) : OceanRequest.DataInterface<ArrayList<ArticleInfo>> {
    /**
     * The endpoint depends on the Scope subclass; the base Scope path is an empty string, and both
     * subclasses override it.
     */
    override val path = scope.path
    override val params: List<Pair<String, Any>>? = null
    /**
     * This is evaluated once, during construction, so later changes to the Config or to the user's
     * credentials do not reach this request.
     */
    override val body = getBody(stockIdList, scope, config)
    override val deserializer: ResponseDeserializable<ArrayList<ArticleInfo>> = Deserializer()

    /**
     * Fills a mutable map with the fields common to every scope, lets the Scope add or overwrite
     * entries, and only then serializes the map with Gson. Serializing last is what makes those
     * scope entries part of the JSON.
     */
    private fun getBody(stockIdList: List<String>, scope: Scope, config: Config): String {
        val body = mutableMapOf<String, Any?>(
                "StockIdList" to stockIdList,
                "FilterType" to 1,
                "FromAppId" to config.fromApp.code,
                "SkipCount" to config.skipCount,
                "FetchCount" to config.fetchCount,
                "ArticleNeedInfo" to config.currentRequiredInfo,
                "IsIncludeLimitedAskArticle" to false,
                "AppId" to OceanRequest.appId,
                "Guid" to UserService.instance.guid,
                "AuthToken" to UserService.instance.authToken)
        // Only the latest-articles scope sends a BaseArticleId, and it is taken from the scope
        // object.
        if (scope is Scope.Latest) {
            body.put("BaseArticleId", scope.baseArticleId)
        }

        // For the popular scope, the scope's skipCount overwrites the Config's SkipCount that is
        // already in the map. For example, a Config skip of 0 with Popular(20) sends SkipCount 20.
        if (scope is Scope.Popular) {
            body.put("SkipCount", scope.skipCount)
        }

        return Gson().toJson(body)
    }

    /**
     * The closed set of article queries. Each subclass chooses between two endpoint paths by
     * isFromGetArticleList, which defaults to false.
     */
    sealed class Scope {
        open val path = ""

        /**
         * The path getter runs on every read, but both of its inputs are vals, so it always
         * returns the same path for a given object.
         */
        class Latest(val baseArticleId: Long, val isFromGetArticleList: Boolean = false) : Scope() {
            override val path get() = if (isFromGetArticleList)
                OceanRequest.Path.LAST_ARTICLE_FROM_GETARTICLELIST.value
            else
                OceanRequest.Path.LAST_ARTICLE.value
        }

        class Popular(val skipCount: Int, val isFromGetArticleList: Boolean = false) : Scope() {
            override val path get() = if (isFromGetArticleList)
                OceanRequest.Path.POPULAR_ARTICLE_FROM_GETARTICLELIST.value
            else
                OceanRequest.Path.POPULAR_ARTICLE.value
        }
    }

    /**
     * The code of the chosen app is sent in the body as FromAppId.
     */
    enum class FromApp(val code: Int) {
        CMONEY(0),
        EMILY(6),
        JIAOGUAN(35)
    }

    /**
     * A chained builder for the paging counts and the ArticleNeedInfo mask. Each setter and each
     * need method changes this instance and returns it, so calls can be strung together before the
     * Config is handed to the request.
     */
    class Config(val fromApp: FromApp) {
        // ArticleNeedInfo 各項資訊的旗標值
        private val title = 1
        private val contentImage = 2
        private val contentUrl = 4
        private val sourceUrl = 8
        private val articleFrom = 16
        private val stockTags = 32
        private val tipInfo = 64
        private val askInfo = 128
        private val likeCount = 1024
        private val disLikeCount = 2048
        private val replyCount = 4096
        private val reTweetCount = 8192
        private val clickCount = 16384
        private val isLiked = 65536
        private val isCollected = 131072
        private val isFollowedAuthor = 1048576
        private val authorInfo = 2097152
        private val authorLevel = 4194304
        private val authorDiamondInfo = 8388608
        private val locationChannelInfo = 33554432
        private val reTweetOriginalArticle = 67108864

        /**
         * The sum of the flags requested so far, starting at 0 when nothing is requested. Each
         * flag is a distinct power of two, so a sum of distinct flags equals their bitwise OR. For
         * example, needTitle().needContentUrl().needLikeCount() gives 1 + 4 + 1024 = 1029.
         */
        var currentRequiredInfo = 0
            private set
        /**
         * Sent as SkipCount unless the Scope is Popular, which replaces it with its own value.
         */
        var skipCount = 0
            private set
        /**
         * The number of articles requested; it stays 10 unless setFetchCount is called.
         */
        var fetchCount = 10
            private set

        fun setFetchCount(count: Int): Config {
            fetchCount = count
            return this
        }

        fun setSkipCount(count: Int): Config {
            skipCount = count
            return this
        }

        fun needTitle(): Config {
            currentRequiredInfo = currentRequiredInfo + title
            return this
        }

        fun needContentImage(): Config {
            currentRequiredInfo = currentRequiredInfo + contentImage
            return this
        }

        fun needContentUrl(): Config {
            currentRequiredInfo = currentRequiredInfo + contentUrl
            return this
        }

        fun needSourceUrl(): Config {
            currentRequiredInfo = currentRequiredInfo + sourceUrl
            return this
        }

        fun needArticleFrom(): Config {
            currentRequiredInfo = currentRequiredInfo + articleFrom
            return this
        }

        fun needStockTags(): Config {
            currentRequiredInfo = currentRequiredInfo + stockTags
            return this
        }

        fun needTipInfo(): Config {
            currentRequiredInfo = currentRequiredInfo + tipInfo
            return this
        }

        fun needAskInfo(): Config {
            currentRequiredInfo = currentRequiredInfo + askInfo
            return this
        }

        fun needLikeCount(): Config {
            currentRequiredInfo = currentRequiredInfo + likeCount
            return this
        }

        fun needDisLikeCount(): Config {
            currentRequiredInfo = currentRequiredInfo + disLikeCount
            return this
        }

        fun needReplyCount(): Config {
            currentRequiredInfo = currentRequiredInfo + replyCount
            return this
        }

        fun needRetweetCount(): Config {
            currentRequiredInfo = currentRequiredInfo + reTweetCount
            return this
        }

        fun needClickCount(): Config {
            currentRequiredInfo = currentRequiredInfo + clickCount
            return this
        }

        fun needIsLike(): Config {
            currentRequiredInfo = currentRequiredInfo + isLiked
            return this
        }

        fun needIsCollected(): Config {
            currentRequiredInfo = currentRequiredInfo + isCollected
            return this
        }

        fun needFollowedAuthor(): Config {
            currentRequiredInfo = currentRequiredInfo + isFollowedAuthor
            return this
        }

        fun needAuthorInfo(): Config {
            currentRequiredInfo = currentRequiredInfo + authorInfo
            return this
        }

        fun needAuthorLevel(): Config {
            currentRequiredInfo = currentRequiredInfo + authorLevel
            return this
        }

        fun needAuthorDiamondInfo(): Config {
            currentRequiredInfo = currentRequiredInfo + authorDiamondInfo
            return this
        }

        fun needLocationChannelInfo(): Config {
            currentRequiredInfo = currentRequiredInfo + locationChannelInfo
            return this
        }

        fun needRetweetOrigiinalArticle(): Config {
            currentRequiredInfo = currentRequiredInfo + reTweetOriginalArticle
            return this
        }
    }

    /**
     * Turns the response text into a list of articles. When the top-level object has no "Articles"
     * member, the result is an empty list.
     */
    class Deserializer : IISResponseDeserializable<ArrayList<ArticleInfo>> {
        override fun deserialize(content: String): ArrayList<ArticleInfo> {
            val resultJsonObj = Gson().fromJson(content, JsonObject::class.java)
            val articleJsonArray = resultJsonObj.getAsJsonArray("Articles")

            if (articleJsonArray != null) {
                // The anonymous TypeToken subclass keeps the ArrayList<ArticleInfo> element type,
                // which run-time erasure would otherwise lose. This lets Gson build ArticleInfo
                // objects instead of generic maps.
                val arrayListType = object : TypeToken<ArrayList<ArticleInfo>>() {}.type
                val articleList: ArrayList<ArticleInfo> = Gson().fromJson(articleJsonArray, arrayListType)

                // Copies the author fields nested in authorInfo onto each article's own fields, so
                // callers can read them directly. Articles without authorInfo keep whatever Gson
                // parsed for those fields.
                articleList.forEach {
                    val authorInfo = it.authorInfo
                    if (authorInfo != null) {
                        it.authorName = authorInfo.channelName
                        it.authorChannelId = authorInfo.channelId
                        it.authorChannelType = authorInfo.channelType
                        it.authorImage = authorInfo.image
                        it.levelInfo = authorInfo.levelInfo
                        it.diamondInfo = authorInfo.diamondInfo
                    }
                }

                return articleList
            } else {
                return arrayListOf()
            }
        }
    }
}
