/*
 * Parcelable shimmer placeholder settings: a color resource id, angle, duration and placeholder
 * count, each with a default.
 */
package com.privovio.community.style.common

import android.os.Parcelable
import androidx.annotation.ColorRes
import com.privovio.community.R
import kotlinx.android.parcel.Parcelize

@Parcelize
data class SkeletonStyle(
    @ColorRes val shimmerColor: Int = R.color.community_stock,
    val shimmerAngle: Int = 20,
    val shimmerDuration: Int = 1000,
    val skeletonCount: Int = 5
) : Parcelable
