/*
 * Bundles the card background color resource with the header, content and footer styles into one
 * Parcelable value; any part left out takes its default.
 */
package com.privovio.community.style.forum.post

import android.os.Parcelable
import com.privovio.community.R
import com.privovio.community.style.forum.post.content.PostContentStyle
import com.privovio.community.style.forum.post.footer.PostFooterStyle
import com.privovio.community.style.forum.post.header.PostHeaderStyle
import kotlinx.android.parcel.Parcelize

/**
 * The default backgroundColor is a color resource ID rather than a resolved color, so it must be
 * looked up through a Context.
 */
@Parcelize
data class ForumPostCardStyle constructor(
    val backgroundColor: Int = R.color.community_cardbg,
    val headerStyle: PostHeaderStyle = PostHeaderStyle(),
    val contentStyle: PostContentStyle = PostContentStyle(),
    val footerStyle: PostFooterStyle = PostFooterStyle()
): Parcelable
