/*
 * Parcelable background and text color resource ids for a forum promotion, each with a community
 * default.
 */
package com.privovio.community.style.forum.promotion

import android.os.Parcelable
import androidx.annotation.ColorRes
import com.privovio.community.R
import kotlinx.android.parcel.Parcelize

@Parcelize
data class ForumPromotionStyle(
    @ColorRes val backgroundColor: Int = R.color.community_cardbg,
    @ColorRes val textColor: Int = R.color.community_wordlight
) : Parcelable
