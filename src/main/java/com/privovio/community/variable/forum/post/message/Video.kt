/*
 * Describes a post video by URL, optional thumbnail and size, built from an article or a reply and
 * carried as a Parcelable. Builder creates one only for a non-null, non-blank contentVideoPath. It
 * always leaves the thumbnail empty and sets a fixed 100 by 100 size. Both parcel directions use
 * the order URL, thumbnail, width, height.
 */
package com.privovio.community.variable.forum.post.message

import android.os.Parcel
import android.os.Parcelable
import com.privovio.community.source.remote.response.mobileservice.Article
import com.privovio.community.source.remote.response.mobileservice.Reply

data class Video(
    val videoUrl: String,
    val thumbnailImageUrl: String?,
    val width: Int,
    val height: Int
) : Parcelable {
    /**
     * videoUrl is read with !!, so that slot must hold a non-null string. writeToParcel ensures
     * this because videoUrl is non-nullable.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt()
    )

    class Builder {

        // A null article, a null path or a blank path gives null. PostMessage.getType then falls
        // back to Images or Text.
        fun build(article: Article?): Video? {
            return if (article?.contentVideoPath != null) {
                when {
                    article.contentVideoPath.isBlank() -> {
                        null
                    }
                    else -> {
                        // no thumbnail; fixed 100x100 size
                        Video(
                            videoUrl = article.contentVideoPath,
                            thumbnailImageUrl = null,
                            width = 100,
                            height = 100
                        )
                    }
                }
            } else {
                null
            }
        }

        // Uses the same checks and fixed values as the article overload, applied to the reply's
        // contentVideoPath.
        fun build(reply: Reply?): Video? {
            return if (reply?.contentVideoPath != null) {
                when {
                    reply.contentVideoPath.isBlank() -> {
                        null
                    }
                    else -> {
                        Video(
                            videoUrl = reply.contentVideoPath,
                            thumbnailImageUrl = null,
                            width = 100,
                            height = 100
                        )
                    }
                }
            } else {
                null
            }
        }
    }

    /**
     * Must match the Parcel constructor's read order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(videoUrl)
        parcel.writeString(thumbnailImageUrl)
        parcel.writeInt(width)
        parcel.writeInt(height)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Video> {
        override fun createFromParcel(parcel: Parcel): Video {
            return Video(parcel)
        }

        override fun newArray(size: Int): Array<Video?> {
            return arrayOfNulls(size)
        }
    }
}
