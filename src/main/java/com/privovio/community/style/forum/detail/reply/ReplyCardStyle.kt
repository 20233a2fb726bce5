/*
 * Parcelable style of a reply card: a background color resource id plus nested header, content and
 * footer styles, each built from its own defaults. Parcelize writes the nested styles too, so each
 * must stay Parcelable.
 */
package com.privovio.community.style.forum.detail.reply

import android.os.Parcelable
import androidx.annotation.ColorRes
import com.privovio.community.R
import com.privovio.community.style.forum.detail.reply.header.ReplyHeaderStyle
import com.privovio.community.style.forum.post.content.PostContentStyle
import com.privovio.community.style.forum.post.footer.PostFooterStyle
import kotlinx.android.parcel.Parcelize

@Parcelize
data class ReplyCardStyle(
    @ColorRes val backgroundColor: Int = R.color.community_cardbg,
    val headerStyle: ReplyHeaderStyle = ReplyHeaderStyle(),
    val contentStyle: PostContentStyle = PostContentStyle(),
    val footerStyle: PostFooterStyle = PostFooterStyle()
) : Parcelable
