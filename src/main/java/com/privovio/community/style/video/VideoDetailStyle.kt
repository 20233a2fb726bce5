/*
 * Parcelable style of the video detail screen: background and title color resource ids plus a
 * drawable resource id for the back icon.
 */
package com.privovio.community.style.video

import android.os.Parcelable
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import com.privovio.community.R
import kotlinx.android.parcel.Parcelize

@Parcelize
data class VideoDetailStyle(
    @ColorRes val backgroundColor: Int = R.color.community_cardbg,
    @ColorRes val titleTextColor: Int = R.color.community_wordlight,
    @DrawableRes val backIcon: Int = R.drawable.community_ic_back
) : Parcelable
