package com.privovio.community.variable.newpost

import com.privovio.community.variable.forum.post.head.StockTag
import com.privovio.community.variable.forum.post.message.Image

/**
 * 一般發文內容
 */
data class NewPostNormal(
    val clubChannelId: Long,
    val content: String,
    val type: NewPostType,
    val mentionTags: List<StockTag>?,
    val images: List<Image>?
)
