/*
 * Parcelable color resource ids for a post header's author name, ranking text, ranking icon tint
 * and time text, each with a community default.
 */
package com.privovio.community.style.forum.post.header

import android.os.Parcelable
import androidx.annotation.ColorRes
import com.privovio.community.R
import kotlinx.android.parcel.Parcelize

@Parcelize
data class PostHeaderStyle(
    @ColorRes val nameTextColor: Int = R.color.community_wordlight,
    @ColorRes val rankingTextColor: Int = R.color.community_more,
    @ColorRes val rankingIconTintColor: Int = R.color.community_theme,
    @ColorRes val timeTextColor: Int = R.color.community_more
) : Parcelable
