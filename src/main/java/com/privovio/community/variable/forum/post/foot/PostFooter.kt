/*
 * Holds the counts and highlight flags shown under a post, and writes them to and reads them from
 * a Parcel so they can be passed between Android components. The nested Builder makes one from a
 * list article, a reply or a single article. When the source is null it falls back to zero counts
 * and no highlight. The Parcel code writes and reads the four fields in one fixed order.
 */
package com.privovio.community.variable.forum.post.foot

import android.os.Parcel
import android.os.Parcelable

import com.privovio.community.source.remote.response.mobileservice.Article
import com.privovio.community.source.remote.response.mobileservice.Reply
import com.privovio.community.source.remote.response.mobileservice.SingleArticle

data class PostFooter(
    val likeCount: Int,
    val replyCount: Int,
    val likeIsHighlight: Boolean,
    val replyIsHighlight: Boolean = false
): Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes the fields in declaration order, with booleans as 1 or 0. createFromParcel reads them
     * back by position, so the two methods must change together.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(likeCount)
        parcel.writeInt(replyCount)
        parcel.writeInt(if (likeIsHighlight) 1 else 0)
        parcel.writeInt(if (replyIsHighlight) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<PostFooter> {
        override fun createFromParcel(parcel: Parcel): PostFooter {
            // Arguments are evaluated left to right, which matches the write order, and any
            // nonzero int is read as true.
            return PostFooter(parcel.readInt(), parcel.readInt(), parcel.readInt() != 0, parcel.readInt() != 0)
        }

        override fun newArray(size: Int): Array<PostFooter?> {
            return arrayOfNulls(size)
        }
    }

    class Builder {

        fun build(article: Article?): PostFooter {
            val likeCount = article?.likeCount ?: 0
            val replyCount = article?.replyCount ?: 0
            val likeIsHighlight = article?.isLiked ?: false
            // The reply icon is highlighted whenever there is at least one reply: replyCount 3
            // gives true, while 0 or a null article gives false.
            val replyIsHighlight = replyCount > 0

            return PostFooter(
                likeCount = likeCount,
                replyCount = replyCount,
                likeIsHighlight = likeIsHighlight,
                replyIsHighlight = replyIsHighlight
            )
        }

        fun build(reply: Reply?): PostFooter {
            val likeCount = reply?.likeCount ?: 0
            // Replies have no reply count of their own here, so the reply side is always zero and
            // never highlighted.
            val replyCount = 0
            val likeIsHighlight = reply?.isLiked ?: false
            val replyIsHighlight = false

            return PostFooter(
                likeCount = likeCount,
                replyCount = replyCount,
                likeIsHighlight = likeIsHighlight,
                replyIsHighlight = replyIsHighlight
            )
        }

        fun build(singleArticle: SingleArticle?): PostFooter {
            val likeCount = singleArticle?.likeCount ?: 0
            val replyCount = singleArticle?.replyCount ?: 0
            val likeIsHighlight = singleArticle?.isLiked ?: false
            val replyIsHighlight = replyCount > 0

            return PostFooter(
                likeCount = likeCount,
                replyCount = replyCount,
                likeIsHighlight = likeIsHighlight,
                replyIsHighlight = replyIsHighlight
            )
        }
    }
}
