/*
 * Groups app and user identity, credentials, community id, tab and forum options, tags and main
 * style into one immutable value.
 */
package com.privovio.community.variable

import com.privovio.community.style.main.CommunityMainStyle
import com.privovio.community.variable.forum.post.head.Author

/**
 * Only tabSelect, forumPageSelect and isProUser have defaults; every other argument must be given.
 */
data class CommunityUseParam constructor(
    val appId: Int,
    val guid: String,
    val authToken: String,
    val author: Author,
    val communityId: Long,
    val providerAuthority: String,
    val course: String,
    val tabSelect: CommunityTabSelect = CommunityTabSelect(),
    val forumPageSelect: ForumPageSelect = ForumPageSelect(),
    val notesTags: List<String>,
    val isProUser: Boolean = false,
    val mainStyle : CommunityMainStyle
)
