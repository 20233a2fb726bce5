/*
 * Background and cancel icon tint color resource ids for a card, parcelled by hand as two ints.
 */
package com.privovio.community.style.newpost

import android.os.Parcel
import android.os.Parcelable
import com.privovio.community.R

/**
 * 發文頁待上傳圖片卡片
 */
data class SendPhotoCardStyle(
    val backgroundColor: Int = R.color.community_stock,
    val cancelIconTintColor: Int = R.color.community_wordlight
) : Parcelable {
    /**
     * Reads back in writeToParcel's order, background first and then cancel tint; the two methods
     * must change together or the colors swap.
     */
    constructor(parcel: Parcel) : this(parcel.readInt(), parcel.readInt())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(backgroundColor)
        parcel.writeInt(cancelIconTintColor)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<SendPhotoCardStyle> {
        override fun createFromParcel(parcel: Parcel): SendPhotoCardStyle = SendPhotoCardStyle(parcel)

        override fun newArray(size: Int): Array<SendPhotoCardStyle?> = arrayOfNulls(size)
    }
}
