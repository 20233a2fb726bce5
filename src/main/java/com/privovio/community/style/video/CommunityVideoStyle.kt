/*
 * Video screen style: a background color resource id plus nested skeleton, card and detail styles,
 * parcelled by hand. The Parcel constructor and writeToParcel must keep the same field order.
 */
package com.privovio.community.style.video

import android.os.Parcel
import android.os.Parcelable
import com.privovio.community.R
import com.privovio.community.style.common.SkeletonStyle

data class CommunityVideoStyle(
    val backgroundColor: Int = R.color.community_forum_post_divider_color,
    val skeletonStyle: SkeletonStyle = SkeletonStyle(),
    val cardStyle: VideoCardStyle = VideoCardStyle(),
    val detailStyle: VideoDetailStyle = VideoDetailStyle()
) : Parcelable {
    /**
     * Each nested style is read with its own class loader so its Parcelize type can be found.
     * readParcelable gives null only when null was written, which cannot happen here because all
     * three nested fields are non-null, so the !! holds.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readParcelable(SkeletonStyle::class.java.classLoader)!!,
        parcel.readParcelable(VideoCardStyle::class.java.classLoader)!!,
        parcel.readParcelable(VideoDetailStyle::class.java.classLoader)!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(backgroundColor)
        parcel.writeParcelable(skeletonStyle, flags)
        parcel.writeParcelable(cardStyle, flags)
        parcel.writeParcelable(detailStyle, flags)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<CommunityVideoStyle> {
        override fun createFromParcel(parcel: Parcel): CommunityVideoStyle = CommunityVideoStyle(parcel)

        override fun newArray(size: Int): Array<CommunityVideoStyle?> = arrayOfNulls(size)
    }
}
