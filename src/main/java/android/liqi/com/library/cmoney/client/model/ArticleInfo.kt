/*
 * Holds an article record read from JSON by Gson, with nested author and channel types and enums
 * that map numeric string codes to constants, and turns it into the app's Article model. Gson
 * fills each property from the PascalCase key in its SerializedName. toArticle copies a subset of
 * the fields and converts each stock tag to a stock info entry. It takes the level info from the
 * nested authorInfo, not from the top-level levelInfo property.
 */
package android.liqi.com.library.cmoney.client.model

import com.google.gson.annotations.SerializedName

/**
 * diamondInfo is the only constructor parameter without a default, so any code that builds this
 * class directly must pass it, even if only as null.
 */
data class ArticleInfo(
    @SerializedName("AuthorInfo")
    var authorInfo: AuthorInfo? = null,
    // 討論區名字
    @SerializedName("ArticleFrom")
    var articleFrom: String = "",
    @SerializedName("ArticleId")
    var articleId: Long = 0,
    @SerializedName("ArticleType")
    var articleType: ArticleType = ArticleType.NORMAL_POST,
    // 出文的渠道ID，統一為內容平台的ID，不是點金的ChannelId
    @SerializedName("AuthorChannelId")
    var authorChannelId: Long = 0,
    //  出文的頻道分類
    @SerializedName("AuthorChannelType")
    var authorChannelType: AuthorChannelType? = AuthorChannelType.MEMBER,
    @SerializedName("AuthorImage")
    var authorImage: String = "",
    // 文章寫手
    @SerializedName("AuthorName")
    var authorName: String = "",
    // 點擊數
    @SerializedName("ClickCount")
    var clickCount: Int = 0,
    @SerializedName("Content")
    var content: String = "",
    @SerializedName("ContentImage")
    var contentImage: String = "",
    @SerializedName("ContentVideoUrl")
    var contentVideoUrl: String = "",
    @SerializedName("CreateTime")
    var createTime: Long = 0,
    @SerializedName("DiamondInfo")
    var diamondInfo: DiamondInfo?,
    // 吐槽 ->  不喜歡
    @SerializedName("DislikeCount")
    var dislikeCount: Int = 0,
    // 是否匿名
    @SerializedName("IsAnonymous")
    var isAnonymous: Boolean = false,
    // 此文章是否被目前用戶收藏
    @SerializedName("IsCollected")
    var isCollected: Boolean = false,
    @SerializedName("IsDisliked")
    var isDisliked: Boolean = false,
    // 是否是被用戶追蹤
    @SerializedName("IsFollowedAuthor")
    var isFollowedAuthor: Boolean = false,
    @SerializedName("IsLiked")
    var isLiked: Boolean = false,
    @SerializedName("LevelInfo")
    var levelInfo: LevelInfo? = null,
    // 吐槽 ->  喜歡
    @SerializedName("LikeCount")
    var likeCount: Int = 0,
    //  最後發文的點金位置
    @SerializedName("LocationChannelInfo")
    var locationChannelInfo: LocationChannelInfo? = null,
    // 回文數
    @SerializedName("ReplyCount")
    var replyCount: Int = 0,
    //  轉推數
    @SerializedName("RetweetCount")
    var retweetCount: Int = 0,
    // 發文來源，為-發文管理頁面Referer
    @SerializedName("SourceUrl")
    var sourceUrl: String = "",
    // 關聯股票 or 系股 or 產業鏈 的標籤
    @SerializedName("StockTags")
    var stockTags: List<StockTag>? = null,
    // 點金文的附加內容，無人提問會為null
    @SerializedName("TipInfo")
    var tipInfo: TipInfo? = null,
    @SerializedName("Title")
    var title: String = ""
) {
    // articleId is narrowed with toInt, which keeps only the low 32 bits, so 4294967297 becomes 1.
    // The unnamed arguments (the empty list, the two nulls) are matched to Article's parameters by
    // position, so they depend on that parameter order. The video path is passed as an empty
    // string, and levelInfo is null whenever authorInfo is null.
    fun toArticle(): Article {
        // map is called only for its side effect of adding each converted tag. When stockTags is
        // null nothing is added and the list stays empty.
        val stockInfo = mutableListOf<Article.StockInfo>().run {
            stockTags?.map {
                this.add(it.toStockInfo())
            }
            this
        }
        // stockInfos gets a new ArrayList copied from the list built above.
        return Article(
            id = articleId.toInt(),
            type = articleType,
            avatar = authorImage,
            poster = authorName,
            channelId = authorChannelId,
            likeCount = likeCount,
            isLiked = isLiked,
            createdTimeSeconds = createTime,
            content = content,
            replyCount = replyCount,
            contentImage = contentImage,
            contentVideoPath = "",
            articleFrom = articleFrom,
            ArrayList<Article>(),
            hasAuthToReadReply = true,
            null,
            null,
            levelInfo = authorInfo?.levelInfo,
            stockInfos = ArrayList(stockInfo)
        )
    }

    // The codes are strings in SerializedName, and Gson reads a JSON value such as "2" as
    // QUESTION_POST.
    enum class ArticleType {
        @SerializedName("1")
        NORMAL_POST,
        @SerializedName("2")
        QUESTION_POST,
        @SerializedName("3")
        NORMAL_REPLY,
        @SerializedName("4")
        QUESTION_REPLY,
        @SerializedName("5")
        RETWEET_POST
    }

    // The codes are not in ascending order, and ANNOYMOUS is mapped from "0".
    enum class AuthorChannelType{
        @SerializedName("101")
        MEMBER,
        @SerializedName("601")
        SIGNAL,
        @SerializedName("701")
        RSS_NEWS,
        @SerializedName("201")
        CLUB,
        @SerializedName("0")
        ANNOYMOUS
    }

    // channelType here stays a raw Int, while AuthorInfo decodes its channel type into the enum.
    data class LocationChannelInfo(
        @SerializedName("ChannelId")
        val channelId: Int = 0,
        @SerializedName("ChannelType")
        val channelType: Int = 0,
        @SerializedName("ChannelName")
        val channelName: String = ""
    )

    // Only levelInfo from this class is used by toArticle.
    data class AuthorInfo(
        @SerializedName("ChannelId")
        val channelId: Long = 0,
        @SerializedName("ChannelType")
        val channelType: AuthorChannelType = AuthorChannelType.MEMBER,
        @SerializedName("ChannelName")
        val channelName: String = "",
        @SerializedName("Image")
        val image: String = "",
        @SerializedName("LevelInfo")
        val levelInfo: LevelInfo? = null,
        @SerializedName("DiamondInfo")
        val diamondInfo: DiamondInfo? = null
    )

}
