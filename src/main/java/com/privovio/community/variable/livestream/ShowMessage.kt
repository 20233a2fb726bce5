package com.privovio.community.variable.livestream

import com.privovio.community.variable.forum.post.head.Author

/**
 * 直播聊天室訊息
 */
data class ShowMessage(
    val id: Long,
    val author: Author,
    val text: String?,
    val imageUrl: String?,
    val time: Long
)
