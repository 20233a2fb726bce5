/*
 * Builds a forum page from a remote article response by turning each non-null article into a post
 * with ForumPost.Builder and dropping any article it rejects. A null response or a null article
 * list gives a page with no posts. The header and unread flag keep their defaults.
 */
package com.privovio.community.variable.forum

import com.privovio.community.source.remote.response.mobileservice.CompleteArticle
import com.privovio.community.variable.forum.post.ForumPost
import com.privovio.community.variable.forum.promotion.ForumPageHeader
import java.util.Calendar
import java.util.Locale

data class CommunityForumPage(
    val posts: List<ForumPost>,
    val header: ForumPageHeader = ForumPageHeader(),
    val updateTime: Calendar = Calendar.getInstance(Locale.TAIWAN),
    val hasUnreadPosts: Boolean = false,
) {
    class Builder {
        fun build(completeArticle: CompleteArticle?): CommunityForumPage {
            return completeArticle
                ?.articles
                ?.mapNotNull { article ->
                    article?.let {
                        ForumPost.Builder().build(article)
                    }
                }
                ?.let { posts ->
                    CommunityForumPage(posts = posts)
                } ?: CommunityForumPage(posts = emptyList())
        }
    }
}
