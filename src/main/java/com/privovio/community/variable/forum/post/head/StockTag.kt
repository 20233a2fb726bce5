/*
 * Models a stock tagged on a forum post header and lets it travel between Android components as a
 * Parcelable. Builder turns the stock lists of two different article response types into tags and
 * drops entries that lack required fields. It keeps "no list" (null) apart from "empty list". The
 * Parcel constructor and writeToParcel must use the same order: key, name, then the bullBear enum
 * name.
 */
package com.privovio.community.variable.forum.post.head

import android.os.Parcel
import android.os.Parcelable
import com.privovio.community.source.remote.response.mobileservice.Article

data class StockTag(
    val  stockKey: String,
    val stockName: String,
    val bullBear: BullBear = BullBear.NONE,
) : Parcelable{
    /**
     * Reads the fields in the order writeToParcel writes them. bullBear comes back by name through
     * valueOf, which throws if the stored name matches no constant.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        BullBear.valueOf(parcel.readString()!!)
    )

    /**
     * Computed from stockKey on every access and never parcelled. For example, stockKey "2330"
     * gives a URL ending in "/2330.png".
     */
    val stockImageUrl: String
        get() {
            return "https://www.stockchart.example//follow/cmstatic/t/images/stock/dayline/$stockKey.png"
        }

    class Builder {

        /**
         * Returns null when the article or its stockInfo is null, and an empty list when stockInfo
         * is empty. Otherwise it builds one tag for each entry whose key and name are both
         * non-null. bullBear stays NONE because this source supplies none. Three entries, one with
         * a null name, give two tags.
         */
        fun build(article: Article?): List<StockTag>? {
            return if (article?.stockInfo != null) {
                when {
                    article.stockInfo.isEmpty() -> {
                        emptyList()
                    }
                    else -> {
                        article.stockInfo.mapNotNull { stockInfo ->
                            if (stockInfo?.key != null && stockInfo.name != null) {
                                StockTag(
                                    stockKey = stockInfo.key,
                                    stockName = stockInfo.name
                                )
                            } else {
                                null
                            }
                        }
                    }
                }
            } else {
                null
            }
        }

        /**
         * For this article type, an entry also needs a non-null bullBear. Its int goes through
         * BullBear.getType, so an unknown number becomes NONE instead of dropping the entry.
         */
        fun build(article: com.privovio.community.source.remote.response.ocean.Article?): List<StockTag>? {
            return if (article?.stockTags != null) {
                when {
                    article.stockTags.isEmpty() -> {
                        emptyList()
                    }
                    else -> {
                        article.stockTags.mapNotNull { stockTag ->
                            if (stockTag?.commKey != null && stockTag.commName != null && stockTag.bullBear != null) {
                                StockTag(
                                    stockKey = stockTag.commKey,
                                    stockName = stockTag.commName,
                                    bullBear = BullBear.getType(stockTag.bullBear)
                                )
                            } else {
                                null
                            }
                        }
                    }
                }
            } else {
                null
            }
        }
    }

    /**
     * 多空
     */
    enum class BullBear{
        /**
         * 多
         */
        BULL{
            override val value: Int
                get() = 1
        },
        /**
         * 空
         */
        BEAR{
            override val value: Int
                get() = -1
        },
        /**
         *  無
         */
        NONE{
            override val value: Int
                get() = 0
        };

        abstract val value: Int

        companion object{
            /**
             * Maps 1 to BULL, -1 to BEAR, and any other value, including 0, to NONE. For the three
             * constants this reverses value.
             */
            fun getType(value: Int):BullBear{
                return when(value){
                    1 -> BULL

                    -1 -> BEAR

                    0 -> NONE

                    else -> NONE
                }
            }
        }
    }

    /**
     * Must match the Parcel constructor's read order. stockImageUrl is not written because it is
     * derived.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(stockKey)
        parcel.writeString(stockName)
        parcel.writeString(bullBear.name)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so the Parcelable machinery can find it. Each record is rebuilt through the
     * Parcel constructor.
     */
    companion object CREATOR : Parcelable.Creator<StockTag> {
        override fun createFromParcel(parcel: Parcel): StockTag {
            return StockTag(parcel)
        }

        override fun newArray(size: Int): Array<StockTag?> {
            return arrayOfNulls(size)
        }
    }
}
