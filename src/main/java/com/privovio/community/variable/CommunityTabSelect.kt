/*
 * Holds six on/off flags, all true by default, carried through an Android Parcel as six ints.
 */
package com.privovio.community.variable

import android.os.Parcel
import android.os.Parcelable

data class CommunityTabSelect(
    val isShowForum: Boolean = true,
    val isShowPhoto: Boolean = true,
    val isShowWriting: Boolean = true,
    val isShowVideo: Boolean = true,
    val isShowLiveStream: Boolean = true,
    val isShowCourse: Boolean = true
) : Parcelable{

    companion object {
        @JvmField
        val CREATOR = Creator()
    }

    /**
     * Each flag is written as 1 or 0 in declaration order; reads are positional, so both orders
     * must match.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (isShowForum) 1 else 0)
        parcel.writeInt(if (isShowPhoto) 1 else 0)
        parcel.writeInt(if (isShowWriting) 1 else 0)
        parcel.writeInt(if (isShowVideo) 1 else 0)
        parcel.writeInt(if (isShowLiveStream) 1 else 0)
        parcel.writeInt(if (isShowCourse) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<CommunityTabSelect> {
        override fun createFromParcel(parcel: Parcel): CommunityTabSelect {
            // Any non-zero int reads as true, so 1 restores true and 0 restores false.
            return CommunityTabSelect(
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<CommunityTabSelect?> {
            return arrayOfNulls(size)
        }
    }
}
