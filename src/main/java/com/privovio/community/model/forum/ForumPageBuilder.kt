package com.privovio.community.model.forum

import com.privovio.community.source.remote.response.mobileservice.CompleteArticle
import com.privovio.community.variable.forum.CommunityForumPage

/**
 * 社團內容建構者</br>
 * 封裝 [CommunityForumPage.Builder]
 */
class ForumPageBuilder : IForumPageBuilder {

    /**
     * Built lazily on the first build() call and then reused.
     */
    private val builder: CommunityForumPage.Builder by lazy {
        CommunityForumPage.Builder()
    }

    /**
     * The returned page depends only on completeArticle.
     */
    override fun build(
        baseId: Long, completeArticle: CompleteArticle
    ): CommunityForumPage {
        return builder.build(completeArticle)
    }
}
