/*
 * Pairs a post header with the content of a new post.
 */
package com.privovio.community.variable.newpost

import com.privovio.community.variable.forum.post.head.PostHeader

data class NewPostPage(
    val header: PostHeader,
    val newPost: NewPostNormal
)
