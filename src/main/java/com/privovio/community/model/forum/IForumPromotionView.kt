/*
 * Click callbacks from the forum list header, which ForumPostListAdapter invokes through a weak
 * reference.
 */
package com.privovio.community.model.forum

import com.privovio.community.variable.forum.promotion.ForumPromotion

/**
 * 討論區頁首的點擊
 */
interface IForumPromotionView {
    fun clickAnnouncement(announcement: String)
    fun clickPromotion(promotion: ForumPromotion)
    fun clickNewPost()
}
