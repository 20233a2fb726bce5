/*
 * Gson-mapped holder for one head article's id and its comments, both defaulting to empty.
 */
package android.liqi.com.library.cmoney.client.service.requests

import com.google.gson.annotations.SerializedName

class ArticleCommentsPacket (
    @SerializedName("HeadArticleId") val headArticleId: Long = 0,
    @SerializedName("Comments") val comments: ArrayList<Comment> = arrayListOf()
)
