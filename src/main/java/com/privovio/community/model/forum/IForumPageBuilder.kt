/*
 * Declares one method that turns a base id and a CompleteArticle into a CommunityForumPage.
 */
package com.privovio.community.model.forum

import com.privovio.community.source.remote.response.mobileservice.CompleteArticle
import com.privovio.community.variable.forum.CommunityForumPage

interface IForumPageBuilder {

    fun build(baseId: Long, completeArticle: CompleteArticle): CommunityForumPage
}
