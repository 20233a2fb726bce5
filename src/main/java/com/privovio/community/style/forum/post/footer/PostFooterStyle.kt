/*
 * Holds drawable and color resource IDs for the like, discuss and share footer actions, as a
 * Parcelable value nested in ForumPostCardStyle.
 */
package com.privovio.community.style.forum.post.footer

import android.os.Parcelable
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import com.privovio.community.R
import kotlinx.android.parcel.Parcelize

/**
 * Like and discuss each have active and non-active tints, share only one; by default all
 * non-active tints reuse the share tint resource.
 */
@Parcelize
data class PostFooterStyle(
    @DrawableRes
    val likeIcon: Int = R.drawable.community_ic_post_like,
    @ColorRes
    val likeNonActiveColor: Int = R.color.community_forum_post_footer_share_tint_color,
    @ColorRes
    val likeActiveColor: Int = R.color.community_wordlight,

    @DrawableRes
    val discussIcon: Int = R.drawable.community_ic_post_discuss,
    @ColorRes
    val discussNonActiveColor: Int = R.color.community_forum_post_footer_share_tint_color,
    @ColorRes
    val discussActiveColor: Int = R.color.community_wordlight,

    @DrawableRes
    val shareIcon: Int = R.drawable.community_ic_post_share,
    @ColorRes
    val shareIconTintColor: Int = R.color.community_forum_post_footer_share_tint_color

) : Parcelable
