/*
 * Parcelable background and title text color resource ids for a video card, with community
 * defaults.
 */
package com.privovio.community.style.video

import android.os.Parcelable
import androidx.annotation.ColorRes
import com.privovio.community.R
import kotlinx.android.parcel.Parcelize

@Parcelize
data class VideoCardStyle(
    @ColorRes val backgroundColor: Int = R.color.community_cardbg,
    @ColorRes val titleTextColor: Int = R.color.community_wordlight
) : Parcelable
