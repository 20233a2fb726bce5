/*
 * Holds one comment record that Gson reads from JSON, with each Kotlin property bound to its
 * capitalized key by @SerializedName.
 */
package android.liqi.com.library.cmoney.client.service.requests

import com.google.gson.annotations.SerializedName

/**
 * Every field except id has a default, so Kotlin code can build one from the id alone, e.g.
 * Comment(5) gives empty content and zero counts.
 */
data class Comment(
        @SerializedName("Id")
        val id: Int,
        @SerializedName("MemberChannelID")
        val memberChannelId: Long = 0,
        @SerializedName("LocationChannelID")
        val locationChannelId: Long = 0,
        @SerializedName("HeadArticleID")
        val headArticleId: Long = 0,
        @SerializedName("Content")
        val content : String = "",
        @SerializedName("CountLike")
        val countLike:Int = 0,
        @SerializedName("VideoUrl")
        val videoUrl:String = "",
        @SerializedName("ImageUrl")
        val imgUrl:String = "",
        @SerializedName("IsHide")
        val isHide:Boolean = false,
        @SerializedName("ArticleType")
        val articleType:Int = 0,
        @SerializedName("CTime")
        val cTime:Long = 0,
        @SerializedName("MTime")
        val mTime:Long = 0
)
