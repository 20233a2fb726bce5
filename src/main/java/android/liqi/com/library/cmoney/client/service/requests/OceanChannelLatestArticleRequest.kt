/*
 * Builds the JSON request for the latest articles of a list of channels, and parses the reply into
 * ArticleInfo objects. The caller passes guid and authToken directly, and paging is set by a base
 * article id plus the constructor's fetchCount. The body is serialized once, during construction,
 * and takes only currentRequiredInfo from NeedInfo. Every need call must therefore be made before
 * the NeedInfo is passed in. The Deserializer flattens each article's nested author data onto the
 * article.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.ArticleInfo
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

class OceanChannelLatestArticleRequest(
        private val guid: String,
        private val authToken: String,
        private val channelIdList: List<Long>,
        private val baseArticleId: Long,
        private val fetchCount: Int,
        private val needInfo: NeedInfo) : OceanRequest.DataInterface<ArrayList<ArticleInfo>> {
    /**
     * A fixed endpoint; unlike the stock-based request, there is no scope to choose a path.
     */
    override val path = OceanRequest.Path.GetChannelLatestArticle.value
    override val params: List<Pair<String, Any>>? = null
    /**
     * This is computed during construction. It can safely read the constructor properties, because
     * Kotlin initializes those before the class body's property initializers run.
     */
    override val body = getJsonBody()
    override val deserializer: ResponseDeserializable<ArrayList<ArticleInfo>> = Deserializer()

    /**
     * Serializes a read-only map. FetchCount comes from the constructor argument rather than from
     * the NeedInfo, and BaseArticleId is always sent, since there is no scope to decide it.
     */
    private fun getJsonBody(): String {
        return Gson().toJson(mapOf(
                "Guid" to guid,
                "AuthToken" to authToken,
                "ChannelIdList" to channelIdList,
                "FetchCount" to fetchCount,
                "ArticleNeedInfo" to needInfo.currentRequiredInfo,
                "IsIncludeLimitedAskArticle" to false,
                "AppId" to OceanRequest.appId,
                "BaseArticleId" to baseArticleId))
    }

    /**
     * A chained builder for the ArticleNeedInfo bit mask. Each need method adds its flag to
     * currentRequiredInfo and returns the same instance, so calls can be chained before the object
     * goes to the request.
     */
    class NeedInfo {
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
         * Starts at 0, meaning no extra information is requested. For example,
         * needTitle().needAuthorInfo() gives 1 + 2097152 = 2097153, which sets bits 0 and 21.
         */
        var currentRequiredInfo = 0
            private set
        var skipCount = 0
            private set
        var fetchCount = 10
            private set

        fun setFetchCount(count: Int): NeedInfo {
            fetchCount = count
            return this
        }

        fun setSkipCount(count: Int): NeedInfo {
            skipCount = count
            return this
        }

        fun needTitle(): NeedInfo {
            currentRequiredInfo = currentRequiredInfo + title
            return this
        }

        fun needContentImage(): NeedInfo {
            currentRequiredInfo = currentRequiredInfo + contentImage
            return this
        }

        fun needContentUrl(): NeedInfo {
            currentRequiredInfo = currentRequiredInfo + contentUrl
            return this
        }

        fun needSourceUrl(): NeedInfo {
            currentRequiredInfo = currentRequiredInfo + sourceUrl
            return this
        }

        fun needArticleFrom(): NeedInfo {
            currentRequiredInfo = currentRequiredInfo + articleFrom
            return this
        }

        fun needStockTags(): NeedInfo {
            currentRequiredInfo = currentRequiredInfo + stockTags
            return this
        }

        fun needTipInfo(): NeedInfo {
            currentRequiredInfo = currentRequiredInfo + tipInfo
            return this
        }

        fun needAskInfo(): NeedInfo {
            currentRequiredInfo = currentRequiredInfo + askInfo
            return this
        }

        fun needLikeCount(): NeedInfo {
            currentRequiredInfo = currentRequiredInfo + likeCount
            return this
        }

        fun needDisLikeCount(): NeedInfo {
            currentRequiredInfo = currentRequiredInfo + disLikeCount
            return this
        }

        fun needReplyCount(): NeedInfo {
            currentRequiredInfo = currentRequiredInfo + replyCount
            return this
        }

        fun needRetweetCount(): NeedInfo {
            currentRequiredInfo = currentRequiredInfo + reTweetCount
            return this
        }

        fun needClickCount(): NeedInfo {
            currentRequiredInfo = currentRequiredInfo + clickCount
            return this
        }

        fun needIsLike(): NeedInfo {
            currentRequiredInfo = currentRequiredInfo + isLiked
            return this
        }

        fun needIsCollected(): NeedInfo {
            currentRequiredInfo = currentRequiredInfo + isCollected
            return this
        }

        fun needFollowedAuthor(): NeedInfo {
            currentRequiredInfo = currentRequiredInfo + isFollowedAuthor
            return this
        }

        fun needAuthorInfo(): NeedInfo {
            currentRequiredInfo = currentRequiredInfo + authorInfo
            return this
        }

        fun needAuthorLevel(): NeedInfo {
            currentRequiredInfo = currentRequiredInfo + authorLevel
            return this
        }

        fun needAuthorDiamondInfo(): NeedInfo {
            currentRequiredInfo = currentRequiredInfo + authorDiamondInfo
            return this
        }

        fun needLocationChannelInfo(): NeedInfo {
            currentRequiredInfo = currentRequiredInfo + locationChannelInfo
            return this
        }

        fun needRetweetOrigiinalArticle(): NeedInfo {
            currentRequiredInfo = currentRequiredInfo + reTweetOriginalArticle
            return this
        }
    }

    /**
     * Parses the top-level JSON object. When it has no "Articles" member, an empty list is
     * returned instead of failing.
     */
    class Deserializer : IISResponseDeserializable<ArrayList<ArticleInfo>> {
        override fun deserialize(content: String): ArrayList<ArticleInfo> {
            val resultJsonObj = Gson().fromJson(content, JsonObject::class.java)
            val articleJsonArray = resultJsonObj.getAsJsonArray("Articles")

            if (articleJsonArray != null) {
                // The anonymous TypeToken subclass keeps the element type through erasure, so Gson
                // builds ArticleInfo objects rather than maps.
                val arrayListType = object : TypeToken<ArrayList<ArticleInfo>>() {}.type
                val articleList: ArrayList<ArticleInfo> = Gson().fromJson(articleJsonArray, arrayListType)

                // Moves the channel name, id, type, image, level and diamond data from the nested
                // authorInfo onto each article's own fields. Articles whose authorInfo is null are
                // left as Gson parsed them.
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
