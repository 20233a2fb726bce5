/*
 * Read-only view of the community module's user settings and credentials; only userRank is
 * writable here, so every other value must be set through an implementation.
 */
package com.privovio.community.utils

import com.privovio.community.variable.forum.post.head.Author

/**
 * 社群模組的使用者設定
 */
interface CommunitySharedPreferences {
    val appId: Int
    val guid: String
    val authToken: String
    val communityChannelId: Long
    val providerAuthority: String
    val authorId: Long
    val profileUrl: String?
    val displayName: String
    val course: String
    val notesTags: List<String>
    val isProUser: Boolean
    var userRank: Author.UserRanking?
}
