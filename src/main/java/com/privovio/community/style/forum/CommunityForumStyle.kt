/*
 * Bundles the forum screen's look into one parcelable value: a background color resource and
 * nested styles for promotion, loading skeletons, post cards and post detail.
 */
package com.privovio.community.style.forum

import android.os.Parcelable
import androidx.annotation.ColorRes
import com.privovio.community.R
import com.privovio.community.style.common.SkeletonStyle
import com.privovio.community.style.forum.detail.ForumPostDetailStyle
import com.privovio.community.style.forum.post.ForumPostCardStyle
import com.privovio.community.style.forum.promotion.ForumPromotionStyle
import kotlinx.android.parcel.Parcelize

/**
 * Every field has a default, so callers override only the fields they choose; Parcelize needs each
 * nested style to be parcelable too.
 */
@Parcelize
data class CommunityForumStyle(
    @ColorRes val backgroundColor: Int = R.color.community_forum_post_divider_color,
    val promotionStyle: ForumPromotionStyle = ForumPromotionStyle(),
    val skeletonStyle: SkeletonStyle = SkeletonStyle(),
    val postCardStyle: ForumPostCardStyle = ForumPostCardStyle(),
    val postDetailStyle: ForumPostDetailStyle = ForumPostDetailStyle()
):Parcelable
