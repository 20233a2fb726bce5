/*
 * Loads and changes a forum post's detail by pairing calls on OceanDataSourceV0 with a
 * PostDetailManager that keeps the current PostDetail in memory. Network-backed operations switch
 * to the IO dispatcher, call the remote source, and pass each answer to the manager. The manager
 * updates its cache and reports the resulting detail through the caller's block. Likes change the
 * cache before the server answers and are reverted when the call fails. expandPost and
 * updateUserRank touch only the manager, and onCleared drops its cache.
 */
package com.privovio.community.model.postdetail

import com.privovio.android_backend.request.MemberApiParam
import com.privovio.community.source.CommunityError
import com.privovio.community.source.remote.service.mobile.ocean.OceanDataSourceV0
import com.privovio.community.variable.User
import com.privovio.community.variable.forum.post.ForumPost
import com.privovio.community.variable.forum.post.head.Author
import com.privovio.community.variable.postdetail.PostDetail
import com.privovio.community.variable.postdetail.Reply
import java.util.Calendar
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Both the manager and the dispatcher have defaults, so tests can inject a fake cache or a test
 * dispatcher.
 */
class PostDetailProRepository(
    private val remoteDataSource: OceanDataSourceV0,
    private val detailManager: PostDetailManager = PostDetailManager(),
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : PostDetailRepository {
    override suspend fun fetchDetail(
        apiParam: MemberApiParam,
        post: ForumPost,
        block: suspend (Result<PostDetail>) -> Unit
    ) {
        // Runs the remote request, and the cache update done in its callback, on ioDispatcher
        // instead of the caller's context.
        withContext(ioDispatcher) {
            remoteDataSource.fetchDetail(
                apiParam = apiParam,
                id = post.id,
                block = { result ->
                    result.exceptionOrNull()?.let {
                        block(Result.failure(it))
                    } ?: let {
                        // One Reply.Builder is shared for all replies in this response. Replies
                        // that build to null are dropped, and a null replyList becomes an empty
                        // list, so a post without replies still produces a PostDetail.
                        val builder = Reply.Builder()
                        val replyList = result.getOrThrow().replyList?.mapNotNull { reply ->
                            builder.build(reply)
                        } ?: listOf()
                        val detail = PostDetail(post = post, reply = replyList)
                        // On success the caller is not called directly; the result reaches block
                        // only through the manager, after the new detail is cached.
                        detailManager.cachePostDetail(postDetail = detail, callback = block)
                    }
                }
            )
        }
    }

    override suspend fun expandPost(
        post: ForumPost,
        block: suspend (Result<PostDetail>) -> Unit
    ) {
        detailManager.expandPost(post, block)
    }

    override suspend fun likeReply(
        apiParam: MemberApiParam,
        reply: Reply,
        block: suspend (Result<PostDetail>) -> Unit
    ) {
        withContext(ioDispatcher) {
            // Mark the reply as liked in the cache first; undo it if the server call fails
            detailManager.likeReply(
                state = true,
                reply = reply,
                callback = { block(it) }
            )
            // The caller's block has already received the optimistic state, so it gets a second
            // result here. An error reverts the like with state false. isSuccess true emits the
            // cached detail. A false or null isSuccess also reverts, because the comparison is
            // with true.
            remoteDataSource.likeArticle(apiParam = apiParam, id = reply.id, block = { result ->
                result.exceptionOrNull()?.let {
                    detailManager.likeReply(
                        state = false,
                        reply = reply,
                        callback = block
                    )
                } ?: run {
                    if (result.getOrThrow().isSuccess == true) {
                        detailManager.getCacheDetail(callback = block)
                    } else {
                        detailManager.likeReply(
                            state = false,
                            reply = reply,
                            callback = block
                        )
                    }
                }
            })
        }
    }

    override suspend fun replyPost(
        user: User,
        post: ForumPost,
        text: String,
        time: Calendar,
        block: suspend (Result<PostDetail>) -> Unit
    ) {
        withContext(ioDispatcher) {
            remoteDataSource.replyArticle(
                apiParam = user.toMemberApiParam(),
                id = post.id,
                text = text,
                block = { result ->
                    result
                        .exceptionOrNull()
                        ?.let {
                            block(Result.failure(it))
                        }
                        ?: run {
                            val replyComplete = result.getOrThrow()
                            val isSuccess = replyComplete.isSuccess
                            val newArticleId = replyComplete.newArticleId
                            val responseCode = replyComplete.responseCode
                            // All three response fields must be non-null. For example, a response
                            // with newArticleId null becomes a SERVER failure tagged REPLY_POST,
                            // and the response text is kept in the wrapped exception.
                            if (isSuccess == null || newArticleId == null || responseCode == null) {
                                block(
                                    Result.failure(
                                        CommunityError(
                                            CommunityError.Code.SERVER,
                                            CommunityError.API.REPLY_POST,
                                            RuntimeException("Response has null value: $replyComplete")
                                        )
                                    )
                                )
                                // This label returns only from the callback lambda, so the manager
                                // is not updated for an incomplete response.
                                return@replyArticle
                            }
                            // The new reply is added to the cached detail from local data, using
                            // the server's new id and the caller-supplied time, instead of
                            // fetching the post again.
                            detailManager.replyPost(
                                author = user.author,
                                post = post,
                                replyId = newArticleId,
                                time = time,
                                content = text,
                                callback = block
                            )
                        }
                }
            )
        }
    }

    override suspend fun likePost(
        apiParam: MemberApiParam,
        post: ForumPost,
        block: suspend (Result<PostDetail>) -> Unit
    ) {
        withContext(ioDispatcher) {
            // Mark the post as liked in the cache first; undo it if the server call fails
            detailManager.likePost(
                state = true,
                post = post,
                callback = { block(it) }
            )
            // Follows the same three outcomes as likeReply, but for the post itself: an error or a
            // non-true isSuccess undoes the optimistic like, and true emits the cached detail.
            remoteDataSource.likeArticle(apiParam = apiParam, id = post.id, block = { result ->
                result.exceptionOrNull()?.let {
                    detailManager.likePost(
                        state = false,
                        post = post,
                        callback = block
                    )
                } ?: run {
                    if (result.getOrThrow().isSuccess == true) {
                        detailManager.getCacheDetail(callback = block)
                    } else {
                        detailManager.likePost(
                            state = false,
                            post = post,
                            callback = block
                        )
                    }
                }
            })
        }
    }

    /**
     * Uses no dispatcher switch, so the manager updates the ranks in whatever context the caller
     * is suspended in.
     */
    override suspend fun updateUserRank(
        owner: Author,
        supervisors: List<Author>,
        block: suspend (Result<PostDetail>) -> Unit
    ) {
        detailManager.updateUserRank(owner = owner, supervisors = supervisors, block = block)
    }

    /**
     * Not a suspend function; it only empties the manager's cache, so a later operation that reads
     * the cache depends on a new fetchDetail having filled it.
     */
    override fun onCleared() {
        detailManager.clearCache()
    }
}
