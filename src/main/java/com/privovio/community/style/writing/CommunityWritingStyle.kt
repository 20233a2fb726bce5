/*
 * Background, title text and info text color resource ids, parcelled by hand as three ints.
 */
package com.privovio.community.style.writing

import android.os.Parcel
import android.os.Parcelable
import com.privovio.community.R

data class CommunityWritingStyle(
    val backgroundColor: Int = R.color.community_cardbg,
    val titleTextColor: Int = R.color.community_wordlight,
    val infoTextColor: Int = R.color.community_more
) : Parcelable {
    /**
     * Reads the ints in writeToParcel's order: background, title, info. A field added to one side
     * but not the other shifts every later color into the wrong slot.
     */
    constructor(parcel: Parcel) : this(parcel.readInt(), parcel.readInt(), parcel.readInt())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(backgroundColor)
        parcel.writeInt(titleTextColor)
        parcel.writeInt(infoTextColor)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<CommunityWritingStyle> {
        override fun createFromParcel(parcel: Parcel): CommunityWritingStyle = CommunityWritingStyle(parcel)

        override fun newArray(size: Int): Array<CommunityWritingStyle?> = arrayOfNulls(size)
    }
}
