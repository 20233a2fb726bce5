/*
 * Declares forum operations that report through a suspend callback instead of a return value, and
 * every one of them delivers a Result holding a whole CommunityForumPage. Network calls take a
 * MemberApiParam. The other calls work from posts, authors, ids or pages already in hand, and need
 * no API parameters.
 */
package com.privovio.community.source

import com.privovio.android_backend.request.MemberApiParam
import com.privovio.community.source.remote.response.mobileservice.SingleArticle
import com.privovio.community.variable.forum.CommunityForumPage
import com.privovio.community.variable.forum.post.ForumPost
import com.privovio.community.variable.forum.post.head.Author

interface ForumDataSource {

    /**
     * Same parameters as getForumPage: a channel, a base article id and a count. Only the method
     * differs.
     */
    suspend fun getPromotion(
        apiParam: MemberApiParam,
        channelId: Long,
        baseArticleId: Long,
        fetchCount: Int,
        block: suspend (Result<CommunityForumPage>) -> Unit
    )

    suspend fun getForumPage(
        apiParam: MemberApiParam,
        channelId: Long,
        baseArticleId: Long,
        fetchCount: Int,
        block: suspend (Result<CommunityForumPage>) -> Unit
    )

    /**
     * Takes no request arguments at all, only the callback.
     */
    suspend fun getCacheForumPage(
        block: suspend (Result<CommunityForumPage>) -> Unit
    )

    suspend fun saveForumPosts(
        channelId: Long,
        baseArticleId: Long,
        posts: List<ForumPost>,
        block: suspend (Result<CommunityForumPage>) -> Unit
    )

    /**
     * Takes one owner and a list of supervisors, and still answers with the full page.
     */
    suspend fun updateUserRankMap(
        owner: Author,
        supervisors: List<Author>,
        block: suspend (Result<CommunityForumPage>) -> Unit
    )

    /**
     * isAdd carries the direction of the like change. The answer is the whole page, not just the
     * post.
     */
    suspend fun likePost(
        apiParam: MemberApiParam,
        isAdd: Boolean,
        post: ForumPost,
        block: suspend (Result<CommunityForumPage>) -> Unit
    )

    suspend fun updateCache(
        posts: List<ForumPost>,
        block: suspend (Result<CommunityForumPage>) -> Unit
    )

    /**
     * On success the block receives the page without the deleted post.
     */
    suspend fun deletePost(
        postId: Long,
        block: suspend (Result<CommunityForumPage>) -> Unit
    )

    suspend fun updateDetail(
        id: Long,
        article: SingleArticle,
        block: suspend (Result<CommunityForumPage>) -> Unit
    )

    /**
     * Takes a complete page and answers with a page through the same callback shape.
     */
    suspend fun updateForumPage(
        communityForumPage: CommunityForumPage,
        block: suspend (Result<CommunityForumPage>) -> Unit
    )

    suspend fun expandForumPost(
        post: ForumPost,
        block: suspend (Result<CommunityForumPage>) -> Unit
    )
}
