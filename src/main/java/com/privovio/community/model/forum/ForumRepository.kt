/*
 * Declares the forum data operations as suspend functions. Ten of them hand a Result of
 * CommunityForumPage to a suspend callback instead of returning it, so callers react inside the
 * block; impeachPost and isJoinForum return their Result directly. The paging calls take a
 * MemberApiParam, a channel id, a base article id and a fetch count, while getCachePage,
 * updateCache, updateUserRankMap and expandForumPost take only local forum data.
 */
package com.privovio.community.model.forum

import com.privovio.android_backend.request.MemberApiParam
import com.privovio.community.variable.forum.CommunityForumPage
import com.privovio.community.variable.forum.ImpeachReason
import com.privovio.community.variable.forum.post.ForumPost
import com.privovio.community.variable.forum.post.head.Author

interface ForumRepository {

    /**
     * Takes no request parameters at all, unlike the calls that use a MemberApiParam.
     */
    suspend fun getCachePage(block: suspend (Result<CommunityForumPage>) -> Unit)

    suspend fun getForumPage(
        apiParam: MemberApiParam,
        channelId: Long,
        baseArticleId: Long,
        fetchCount: Int,
        block: suspend (Result<CommunityForumPage>) -> Unit,
    )

    suspend fun getOldForumPosts(
        apiParam: MemberApiParam,
        channelId: Long,
        baseArticleId: Long,
        fetchCount: Int,
        block: suspend (Result<CommunityForumPage>) -> Unit
    )

    suspend fun getPromotion(
        apiParam: MemberApiParam,
        channelId: Long,
        baseArticleId: Long,
        fetchCount: Int,
        block: suspend (Result<CommunityForumPage>) -> Unit,
    )

    suspend fun deletePost(
        apiParam: MemberApiParam,
        articleId: Long,
        block: suspend (Result<CommunityForumPage>) -> Unit,
    )

    /**
     * Reports only success or failure through Result<Unit>; no page is handed back.
     */
    suspend fun impeachPost(
        apiParam: MemberApiParam,
        articleId: Long,
        reason: ImpeachReason
    ): Result<Unit>

    suspend fun updateCache(posts: List<ForumPost>, block: suspend (Result<CommunityForumPage>) -> Unit)

    suspend fun updateUserRankMap(
        owner: Author,
        supervisors: List<Author>,
        block: suspend (Result<CommunityForumPage>) -> Unit,
    )

    suspend fun expandForumPost(
        post: ForumPost,
        block: suspend (Result<CommunityForumPage>) -> Unit
    )

    /**
     * The Boolean arrives inside a Result, so a failed call stays distinct from a success holding
     * false.
     */
    suspend fun isJoinForum(
        apiParam: MemberApiParam,
        channelId: Long,
    ): Result<Boolean>

    suspend fun likePost(
        apiParam: MemberApiParam,
        post: ForumPost,
        block: suspend (Result<CommunityForumPage>) -> Unit
    )

    suspend fun fetchDetail(
        apiParam: MemberApiParam,
        id: Long,
        block: suspend (Result<CommunityForumPage>) -> Unit
    )
}
