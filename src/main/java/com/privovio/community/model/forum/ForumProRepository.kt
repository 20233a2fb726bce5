/*
 * Implements ForumRepository by combining a remote article source, an Ocean source for the join,
 * report and delete calls, and a local source that keeps the cached forum page. Most operations
 * switch to the IO dispatcher and call a remote source. The outcome then goes to the local source,
 * whose CommunityForumPage reaches the caller through the block callback. impeachPost and
 * isJoinForum instead return a Result directly. Page fetches turn the remote article into a page
 * with the page builder before saving its posts locally. Likes change the local cache first and
 * undo that change when the server does not confirm it.
 */
package com.privovio.community.model.forum

import com.privovio.android_backend.request.MemberApiParam
import com.privovio.community.source.ForumDataSource
import com.privovio.community.source.remote.service.mobile.ocean.OceanDataSourceV0
import com.privovio.community.source.remote.service.ocean.OceanDataSource
import com.privovio.community.source.remote.service.ocean.exception.OceanException
import com.privovio.community.variable.forum.CommunityForumPage
import com.privovio.community.variable.forum.ImpeachReason
import com.privovio.community.variable.forum.post.ForumPost
import com.privovio.community.variable.forum.post.head.Author
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

/**
 * The constructor is internal, so only code in this module can build the repository; ioDispatcher
 * defaults to Dispatchers.IO but can be replaced by the caller.
 */
class ForumProRepository internal constructor(
    private val pageBuilder: IForumPageBuilder,
    private val oceanDataSource: OceanDataSource,
    private val remoteDataSource: OceanDataSourceV0,
    private val localDataSource: ForumDataSource,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : ForumRepository {


    /**
     * Remote first, with a local fallback. On success the block receives whatever saveForumPosts
     * reports, not the built page itself. On failure the same arguments go to the local
     * getForumPage, so the caller gets cached data instead of the remote error.
     */
    override suspend fun getForumPage(
        apiParam: MemberApiParam,
        channelId: Long,
        baseArticleId: Long,
        fetchCount: Int,
        block: suspend (Result<CommunityForumPage>) -> Unit
    ) {
        withContext(ioDispatcher) {
            remoteDataSource.getForumPage(
                apiParam = apiParam,
                channelId = channelId,
                baseArticleId = baseArticleId,
                fetchCount = fetchCount
            ) { result ->
                result
                    .onSuccess { article ->

                        val page = pageBuilder.build(baseArticleId, article)

                        // NonCancellable lets the save and the callback finish even if the calling
                        // coroutine is cancelled after the remote response arrives, so posts
                        // already fetched still reach the cache.
                        withContext(NonCancellable) {
                            localDataSource.saveForumPosts(
                                channelId = channelId,
                                baseArticleId = baseArticleId,
                                posts = page.posts,
                                block = block
                            )
                        }

                    }
                    .onFailure {
                        // goto local data
                        localDataSource.getForumPage(
                            apiParam = apiParam,
                            channelId = channelId,
                            baseArticleId = baseArticleId,
                            fetchCount = fetchCount,
                            block = block
                        )
                    }
            }
        }
    }

    /**
     * Uses the same remote call and save path as getForumPage. The difference is that a remote
     * failure is passed straight to the block, with no local fallback.
     */
    override suspend fun getOldForumPosts(
        apiParam: MemberApiParam,
        channelId: Long,
        baseArticleId: Long,
        fetchCount: Int,
        block: suspend (Result<CommunityForumPage>) -> Unit
    ) {

        withContext(ioDispatcher) {
            remoteDataSource.getForumPage(
                apiParam = apiParam,
                channelId = channelId,
                baseArticleId = baseArticleId,
                fetchCount = fetchCount
            ) { result ->
                result
                    .onSuccess { article ->
                        val page = pageBuilder.build(baseArticleId, article)

                        withContext(NonCancellable) {
                            localDataSource.saveForumPosts(
                                channelId = channelId,
                                baseArticleId = baseArticleId,
                                posts = page.posts,
                                block = block
                            )
                        }

                    }
                    .onFailure { throwable ->
                        block(Result.failure(throwable))
                    }
            }
        }
    }

    /**
     * The remote detail is merged into the cache by updateDetail, which is what calls block on
     * success. A remote failure skips the local source and goes directly to block.
     */
    override suspend fun fetchDetail(
        apiParam: MemberApiParam,
        id: Long,
        block: suspend (Result<CommunityForumPage>) -> Unit
    ) {
        withContext(ioDispatcher) {
            remoteDataSource.fetchDetail(
                apiParam = apiParam,
                id = id,
                block = {
                    it.onSuccess { value ->
                        localDataSource.updateDetail(id, value, block)
                    }.onFailure { throwable ->
                        block(Result.failure(throwable))
                    }
                }
            )
        }
    }

    /**
     * Purely local: expands the post inside the cached page without any network call.
     */
    override suspend fun expandForumPost(
        post: ForumPost,
        block: suspend (Result<CommunityForumPage>) -> Unit
    ) {
        withContext(ioDispatcher) {
            localDataSource.expandForumPost(
                post = post,
                block = block
            )
        }
    }

    /**
     * Optimistic like. The local like (isAdd = true) is applied and reported first, then the
     * server is asked. The block can therefore be called twice: once with the optimistic page and
     * once with the settled outcome.
     */
    override suspend fun likePost(
        apiParam: MemberApiParam,
        post: ForumPost,
        block: suspend (Result<CommunityForumPage>) -> Unit
    ) {
        withContext(ioDispatcher) {
            localDataSource.likePost(
                apiParam = apiParam,
                isAdd = true,
                post = post
            ) {
                // Passes the local result through unchanged; the page shown here already includes
                // the like before the server has answered.
                it.onSuccess { value ->
                    block(Result.success(value))
                }.onFailure { exception ->
                    block(Result.failure(exception))
                }
            }
            // remote
            remoteDataSource.likeArticle(
                apiParam = apiParam,
                id = post.id
            ) { remoteResult ->
                remoteResult
                    .onSuccess { complete ->
                        if (complete.isSuccess == true) {
                            // The server confirmed the like, and the local like was already
                            // applied. So only the current cached page is re-read, rather than
                            // applying the like a second time.
                            localDataSource.getCacheForumPage(
                                block = block
                            )
                        } else {
                            // The server answered, but isSuccess was false or null, so the like is
                            // undone locally with isAdd = false. The reverted page is delivered as
                            // a success, so the caller sees no error in this case.
                            localDataSource.likePost(
                                apiParam = apiParam,
                                isAdd = false,
                                post = post,
                                block = { localResult ->
                                    localResult.onSuccess { output ->
                                        block(Result.success(output))
                                    }.onFailure { exception ->
                                        block(Result.failure(exception))
                                    }
                                }
                            )
                        }
                    }
                    .onFailure { throwable ->
                        localDataSource.likePost(
                            apiParam = apiParam,
                            isAdd = false,
                            post = post,
                            block = { localResult ->
                                localResult.onSuccess {
                                    // The local undo succeeded, but the caller still receives the
                                    // original network throwable. If the undo itself fails, that
                                    // exception is reported instead.
                                    block(Result.failure(throwable))
                                }.onFailure { exception ->
                                    block(Result.failure(exception))
                                }
                            }
                        )
                    }
            }
        }
    }

    /**
     * Ignores every parameter and only returns the cached page from the local source.
     */
    override suspend fun getPromotion(
        apiParam: MemberApiParam,
        channelId: Long,
        baseArticleId: Long,
        fetchCount: Int,
        block: suspend (Result<CommunityForumPage>) -> Unit
    ) {
        withContext(ioDispatcher) {
            localDataSource.getCacheForumPage(block)
        }
    }

    /**
     * Returns the outcome directly instead of through a callback. isSuccess == true maps to
     * success, false or null becomes an OceanException with code -1, and transport failures pass
     * through unchanged.
     */
    override suspend fun impeachPost(
        apiParam: MemberApiParam,
        articleId: Long,
        reason: ImpeachReason
    ): Result<Unit> {
        return withContext(ioDispatcher) {
            oceanDataSource.impeachArticle(
                apiParam = apiParam,
                articleId = articleId,
                reason = reason
            ).fold(
                onSuccess = { complete ->
                    if (complete.isSuccess == true) {
                        Result.success(Unit)
                    } else {
                        Result.failure(
                            OceanException(
                                code = -1,
                                message = "Impeach Fail"
                            )
                        )
                    }
                },
                onFailure = {
                    Result.failure(it)
                }
            )
        }
    }

    /**
     * Server first: the post is removed from the local cache only after the server confirms the
     * delete. A refused or failed call leaves the cache untouched and reports an error to block.
     */
    override suspend fun deletePost(
        apiParam: MemberApiParam,
        articleId: Long,
        block: suspend (Result<CommunityForumPage>) -> Unit
    ) {
        withContext(ioDispatcher) {
            oceanDataSource.deleteArticle(
                apiParam = apiParam,
                articleId = articleId
            ).fold(
                onSuccess = { complete ->
                    if (complete.isSuccess == true) {
                        localDataSource.deletePost(articleId) { result ->
                            result.fold(
                                onSuccess = { page ->
                                    block(Result.success(page))
                                },
                                onFailure = { throwable ->
                                    block(Result.failure(throwable))
                                }
                            )
                        }
                    } else {
                        // A server reply that does not confirm the delete is turned into an
                        // OceanException with code -1. The cached page is not sent in this case.
                        block(
                            Result.failure(
                                OceanException(
                                    code = -1,
                                    message = "Delete Post Fail"
                                )

                            )
                        )
                    }
                },
                onFailure = { exception ->
                    block(Result.failure(exception))
                }
            )
        }
    }

    /**
     * Unlike the network-backed methods, this does not switch to ioDispatcher; it runs on whatever
     * context the caller uses.
     */
    override suspend fun updateUserRankMap(
        owner: Author,
        supervisors: List<Author>,
        block: suspend (Result<CommunityForumPage>) -> Unit
    ) {
        localDataSource.updateUserRankMap(
            owner = owner,
            supervisors = supervisors,
            block = block
        )
    }

    /**
     * Returns the cached page in the caller's context, with no dispatcher switch.
     */
    override suspend fun getCachePage(
        block: suspend (Result<CommunityForumPage>) -> Unit
    ) {
        localDataSource.getCacheForumPage(block)
    }

    /**
     * Hands the given posts to the local source to replace or merge into the cache; the resulting
     * page comes back through block.
     */
    override suspend fun updateCache(
        posts: List<ForumPost>,
        block: suspend (Result<CommunityForumPage>) -> Unit
    ) {
        localDataSource.updateCache(posts, block)
    }

    /**
     * A missing isJoin flag counts as not joined. For example, a reply with isJoin == null yields
     * Result.success(false). Failures are rewrapped unchanged, and there is no dispatcher switch.
     */
    override suspend fun isJoinForum(
        apiParam: MemberApiParam,
        channelId: Long
    ): Result<Boolean> {
        return oceanDataSource.hasJoinClub(apiParam, channelId).fold(
            onSuccess = { Result.success(it.isJoin ?: false) },
            onFailure = { Result.failure(it) }
        )
    }

}
