/*
 * Describes the post detail screen's look: title, title color and back icon, a post card, reply
 * cards, and the input area with its send icon and tint.
 */
package com.privovio.community.style.forum.detail

import android.os.Parcelable
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.privovio.community.R
import com.privovio.community.style.common.EditTextStyle
import com.privovio.community.style.forum.detail.reply.ReplyCardStyle
import com.privovio.community.style.forum.post.ForumPostCardStyle
import kotlinx.android.parcel.Parcelize

/**
 * Its postCardStyle is separate from the one in CommunityForumStyle; the Int fields hold resource
 * IDs, not the colors or strings themselves, so they must be resolved through resources before
 * use.
 */
@Parcelize
data class ForumPostDetailStyle(
    @ColorRes val backgroundColor: Int = R.color.community_cardbg,
    @StringRes val title: Int = R.string.community_page_name,
    @ColorRes val titleTextColor: Int = R.color.community_wordlight,
    @DrawableRes val backIcon: Int = R.drawable.community_ic_back,
    val postCardStyle: ForumPostCardStyle = ForumPostCardStyle(),
    val replyCardStyle: ReplyCardStyle = ReplyCardStyle(),
    val editTextStyle: EditTextStyle = EditTextStyle(),
    @ColorRes val editSpaceBackgroundColor: Int = R.color.community_stock,
    @DrawableRes val sendIcon: Int = R.drawable.community_ic_send,
    @ColorRes val sendIconTintColor: Int = R.color.community_theme
):Parcelable
