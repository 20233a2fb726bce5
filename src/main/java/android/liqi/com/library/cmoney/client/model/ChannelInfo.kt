/*
 * Holds one channel's profile and counters as Gson decodes them from JSON, mapping each PascalCase
 * key named in @SerializedName onto a camelCase property.
 */
package android.liqi.com.library.cmoney.client.model

import com.google.gson.annotations.SerializedName

/**
 * Only levelInfo and diamondInfo are nullable, so readers must handle those two being missing or
 * null in the JSON.
 */
data class ChannelInfo(
    @SerializedName("ChannelId")
    val channelId: Int,
    @SerializedName("ChannelName")
    val channelName: String,
    @SerializedName("Description")
    val description: String,
    @SerializedName("Image")
    val image: String,
    @SerializedName("FansCount")
    val fansCount: Int,
    @SerializedName("LikeCount")
    val likeCount: Int,
    @SerializedName("ArticleCount")
    val articleCount: Int,
    @SerializedName("IsFollowed")
    val isFollowed: Boolean,
    @SerializedName("AttentionCount")
    val attentionCount: Int,
    @SerializedName("AnswersCount")
    val answersCount: Int,
    @SerializedName("MemberRegisterTime")
    val memberRegisterTime: Int,
    @SerializedName("LevelInfo")
    val levelInfo: LevelInfo?,
    @SerializedName("DiamondInfo")
    val diamondInfo: DiamondInfo?
)
