/*
 * Holds a post image as remote URLs and optional local Uris, built from an article or a reply and
 * passed on as a Parcelable. Builder makes an image only when the content image string is non-null
 * and not blank, and uses the same URL for both the full image and the thumbnail. The Parcel
 * constructor reads the two URL strings and then the two Uris, in writeToParcel's order.
 */
package com.privovio.community.variable.forum.post.message

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import com.privovio.community.source.remote.response.mobileservice.Article
import com.privovio.community.source.remote.response.mobileservice.Reply

data class Image(
    val imageUrl: String?,
    val thumbnailImageUrl: String?,
    val filePath: Uri? = null,
    val thumbnailPath: Uri? = null,
) : Parcelable {
    /**
     * The strings are read without !!, so a null URL survives a round trip. The Uris are read with
     * this class's class loader.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readParcelable(Image::class.java.classLoader),
        parcel.readParcelable(Image::class.java.classLoader))

    class Builder {

        // A null article, a null contentImage and a blank one such as "  " all give null. filePath
        // and thumbnailPath stay null for images built here.
        fun build(article: Article?): Image? {
            return if (article?.contentImage != null) {
                when {
                    article.contentImage.isBlank() -> {
                        null
                    }
                    else -> {
                        Image(
                            imageUrl = article.contentImage,
                            thumbnailImageUrl = article.contentImage
                        )
                    }
                }
            } else {
                null
            }
        }

        // Applies the article overload's rules to the reply's contentImage.
        fun build(reply: Reply?): Image? {
            return if (reply?.contentImage != null) {
                when {
                    reply.contentImage.isBlank() -> {
                        null
                    }
                    else -> {
                        Image(
                            imageUrl = reply.contentImage,
                            thumbnailImageUrl = reply.contentImage
                        )
                    }
                }
            } else {
                null
            }
        }
    }

    /**
     * A null Uri is written as a null marker, so readParcelable gives null back in the matching
     * slot.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(imageUrl)
        parcel.writeString(thumbnailImageUrl)
        parcel.writeParcelable(filePath, flags)
        parcel.writeParcelable(thumbnailPath, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Image> {
        override fun createFromParcel(parcel: Parcel): Image {
            return Image(parcel)
        }

        override fun newArray(size: Int): Array<Image?> {
            return arrayOfNulls(size)
        }
    }
}
