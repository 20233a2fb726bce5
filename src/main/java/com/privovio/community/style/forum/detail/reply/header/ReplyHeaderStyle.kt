/*
 * Resource ids for the reply header's name, ranking text, ranking icon tint and time colors, with
 * a hand-written Parcelable implementation.
 */
package com.privovio.community.style.forum.detail.reply.header

import android.os.Parcel
import android.os.Parcelable
import com.privovio.community.R

data class ReplyHeaderStyle(
    val nameTextColor: Int = R.color.community_wordlight,
    val rankingTextColor: Int = R.color.community_more,
    val rankingIconTintColor: Int = R.color.community_theme,
    val timeTextColor: Int = R.color.community_more
) : Parcelable {
    /**
     * Reads the four ints in the order writeToParcel writes them; adding or reordering a field
     * must change both, or colors land in the wrong slots.
     */
    constructor(parcel: Parcel) : this(parcel.readInt(), parcel.readInt(), parcel.readInt(), parcel.readInt())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(nameTextColor)
        parcel.writeInt(rankingTextColor)
        parcel.writeInt(rankingIconTintColor)
        parcel.writeInt(timeTextColor)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<ReplyHeaderStyle> {
        override fun createFromParcel(parcel: Parcel): ReplyHeaderStyle = ReplyHeaderStyle(parcel)

        override fun newArray(size: Int): Array<ReplyHeaderStyle?> = arrayOfNulls(size)
    }
}
