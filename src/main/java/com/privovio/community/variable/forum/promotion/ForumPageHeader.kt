package com.privovio.community.variable.forum.promotion

/**
 * 討論區頁首：公告與推廣
 */
data class ForumPageHeader(
    val announcement: String? = null,
    val promotions: List<ForumPromotion> = emptyList()
)
