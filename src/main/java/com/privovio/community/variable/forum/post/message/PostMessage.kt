/*
 * Holds the body of a post or reply: text, an optional image list, an optional video, and an
 * expanded flag that callers may change. Builder hands the image and video work to Image.Builder
 * and Video.Builder and wraps a single image in a one-element list. getType decides how the body
 * is shown, and a video wins over images. Parcelling writes a presence flag before the list and
 * before the video, and the Parcel constructor must read them in exactly that order.
 */
package com.privovio.community.variable.forum.post.message

import android.os.Parcel
import android.os.Parcelable
import com.privovio.community.source.remote.response.mobileservice.Article
import com.privovio.community.source.remote.response.mobileservice.Reply

data class PostMessage(
    val text: String?,
    var hasExpanded: Boolean = false,
    val images: List<Image>?,
    val video: Video?,
) : Parcelable {
    /**
     * Reads the text, then the expanded flag, then a 1/0 marker. On 1, a size follows and that
     * many Images are read back to back. Then comes a second marker and the optional Video.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readInt() != 0,
        if (parcel.readInt() == 0) {
            null
        } else {
            val size = parcel.readInt()
            // Calls createFromParcel directly, because writeToParcel writes each Image's fields
            // inline with no class name.
            mutableListOf<Image>().apply {
                repeat(size) {
                    add(Image.createFromParcel(parcel))
                }
            }
        },
        if (parcel.readInt() == 0) null
        else {
            Video.createFromParcel(parcel)
        }
    )

    /**
     * A video takes precedence. With no video, a null or empty image list gives Text, even when
     * text is null; otherwise the result is Images. One image plus a video gives Video.
     */
    fun getType(): Type {
        return when {
            video != null -> {
                Type.Video
            }
            images.isNullOrEmpty() -> {
                Type.Text
            }
            else -> {
                Type.Images
            }
        }
    }

    enum class Type{
        Text,
        Images,
        Video
    }

    class Builder {
        /**
         * Lazy, so each sub-builder is created on the first build call and reused by later calls
         * on this builder.
         */
        private val imageBuilder by lazy {
            Image.Builder()
        }

        private val videoBuilder by lazy {
            Video.Builder()
        }

        /**
         * A null article gives null. Otherwise a message is always produced, with images either
         * null or a one-item list and hasExpanded false.
         */
        fun build(article: Article?): PostMessage? {
            return if (article != null) {
                PostMessage(
                    text = article.content,
                    images = imageBuilder.build(article)?.let { listOf(it) },
                    video = videoBuilder.build(article)
                )
            } else {
                null
            }
        }

        /**
         * Works like the article overload, using the reply's content, image and video.
         */
        fun build(reply: Reply?): PostMessage? {
            return if (reply != null) {
                PostMessage(
                    text = reply.content,
                    images = imageBuilder.build(reply)?.let { listOf(it) },
                    video = videoBuilder.build(reply)
                )
            } else {
                null
            }
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(text)
        parcel.writeInt(if (hasExpanded) 1 else 0)
        if (images != null) {
            parcel.writeInt(1)
            val size = images.size
            parcel.writeInt(size)
            images.forEach {
                // Items carry no per-item marker, so the reader depends on the size written above
                // to know how many to read.
                it.writeToParcel(parcel, 0)
            }
        }else{
            parcel.writeInt(0)
        }
        if (video != null) {
            parcel.writeInt(1)
            video.writeToParcel(parcel, 0)
        }else{
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PostMessage> {

        override fun createFromParcel(parcel: Parcel): PostMessage {
            return PostMessage(parcel)
        }

        override fun newArray(size: Int): Array<PostMessage?> {
            return arrayOfNulls(size)
        }
    }
}
