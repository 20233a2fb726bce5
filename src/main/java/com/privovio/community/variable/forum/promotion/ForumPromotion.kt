/*
 * A promotion entry: a required title and optional image and target URLs.
 */
package com.privovio.community.variable.forum.promotion

data class ForumPromotion(
    val title: String,
    val imageUrl: String?,
    val targetUrl: String?
)
