/*
 * Parcelable color resource ids for post body text and its expand text, with community defaults.
 */
package com.privovio.community.style.forum.post.content

import android.os.Parcelable
import androidx.annotation.ColorRes
import com.privovio.community.R
import kotlinx.android.parcel.Parcelize

@Parcelize
data class PostContentStyle(
    @ColorRes val contentTextColor: Int = R.color.community_wordlight,
    @ColorRes val expandTextColor: Int = R.color.community_more
) : Parcelable
