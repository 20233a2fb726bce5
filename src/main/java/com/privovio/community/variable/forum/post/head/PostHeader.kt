/*
 * Pairs a post's Author with an optional list of StockTag entries and carries both through a
 * Parcel. The Builder reuses one Author.Builder and one StockTag.Builder, each created lazily. It
 * returns null whenever no author can be built, so every header it makes has an author.
 */
package com.privovio.community.variable.forum.post.head

import android.os.Parcel
import android.os.Parcelable

data class PostHeader(
    val author: Author,
    val stockTags: List<StockTag>?
): Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The author is written inline with no presence flag, so createFromParcel must read it
        // first.
        author.writeToParcel(parcel, 0)
        if (stockTags != null) {
            parcel.writeInt(1)
            // After the 1 flag, the list size is written and then each tag in order, so the reader
            // knows how many tags to read; for example, two tags write 1, 2, tag, tag.
            parcel.writeInt(stockTags.size)
            stockTags.forEach { stockTag -> stockTag.writeToParcel(parcel, 0) }
        } else {
            parcel.writeInt(0)
        }
    }

    companion object CREATOR : Parcelable.Creator<PostHeader> {
        override fun createFromParcel(parcel: Parcel): PostHeader {
            val author: Author = Author.CREATOR.createFromParcel(parcel)
            val stockTags = if (parcel.readInt() != 0) {
                val length = parcel.readInt()
                val arrayList: ArrayList<StockTag> = arrayListOf()
                repeat(length) {
                    arrayList.add(StockTag.CREATOR.createFromParcel(parcel))
                }
                arrayList
            } else {
                // A 0 flag restores null rather than an empty list, so null and empty stay
                // distinct.
                null
            }
            return PostHeader(author, stockTags)
        }

        override fun newArray(size: Int): Array<PostHeader?> {
            return arrayOfNulls(size)
        }
    }

    class Builder {

        private val authorBuilder: Author.Builder by lazy { Author.Builder() }
        private val stockTagBuilder: StockTag.Builder by lazy { StockTag.Builder() }

        fun build(article: com.privovio.community.source.remote.response.mobileservice.Article?): PostHeader? {
            val author = authorBuilder.build(article) ?: return null
            val stockTags = stockTagBuilder.build(article)

            return PostHeader(
                author = author,
                stockTags = stockTags
            )
        }

        fun build(article: com.privovio.community.source.remote.response.ocean.Article?): PostHeader? {
            val author = authorBuilder.build(article) ?: return null
            val stockTags = stockTagBuilder.build(article)

            return PostHeader(
                author = author,
                stockTags = stockTags
            )
        }
    }

}
