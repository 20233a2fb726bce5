/*
 * A post with its replies; replies returns the same list as reply.
 */
package com.privovio.community.variable.postdetail

import com.privovio.community.variable.forum.post.ForumPost

/**
 * 文章內頁：文章與其回覆
 */
data class PostDetail(
    val post: ForumPost,
    val reply: List<Reply>
) {
    val replies: List<Reply>
        get() = reply
}
