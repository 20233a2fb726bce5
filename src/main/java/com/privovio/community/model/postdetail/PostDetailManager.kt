/*
 * Holds the one post detail being shown and applies each user action to it as a copy. Each new
 * copy is stored and handed to the caller's callback as a Result. A Mutex guards every
 * read-modify-write of the cached detail. Each callback runs only after the lock is released, so a
 * callback may call the manager again without blocking. A rank map, once set by updateUserRank,
 * tags owner and supervisor authors both in later caches and in the current detail.
 */
package com.privovio.community.model.postdetail

import com.privovio.community.variable.forum.post.ForumPost
import com.privovio.community.variable.forum.post.foot.PostFooter
import com.privovio.community.variable.forum.post.head.Author
import com.privovio.community.variable.forum.post.message.PostMessage
import com.privovio.community.variable.postdetail.PostDetail
import com.privovio.community.variable.postdetail.Reply
import java.util.Calendar
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * 保存目前開啟的文章內頁並套用使用者的操作；還沒有內頁時回傳 [DetailDefaultException]
 */
class PostDetailManager {

    private val mutex = Mutex()
    private var detail: PostDetail? = null
    /**
     * Null until updateUserRank runs, and again after clearCache. While it is null, withRank
     * leaves every author as it is.
     */
    private var rankMap: Map<Long, Author.UserRanking>? = null

    suspend fun cachePostDetail(postDetail: PostDetail, callback: suspend (Result<PostDetail>) -> Unit) {
        // Replaces any cached detail unconditionally, ranking its authors first when a rank map is
        // set.
        callback(replace { postDetail.withRank() })
    }

    suspend fun getCacheDetail(callback: suspend (Result<PostDetail>) -> Unit) {
        // Only the read is locked; the callback runs after the lock is released.
        callback(mutex.withLock { detail }?.let { Result.success(it) } ?: Result.failure(DetailDefaultException()))
    }

    suspend fun expandPost(post: ForumPost, callback: suspend (Result<PostDetail>) -> Unit) {
        // Stores a copy of the post passed in, not of the cached one, so callers must pass the
        // post as currently shown. Any other change held only in the cached post is overwritten.
        callback(update { it.copy(post = post.copy(message = post.message.copy(hasExpanded = true))) })
    }

    /**
     * [state] true counts the like in (count + 1, highlighted); false takes it back.
     */
    suspend fun likePost(state: Boolean, post: ForumPost, callback: suspend (Result<PostDetail>) -> Unit) {
        // As in expandPost, the given post replaces the cached post.
        callback(update { it.copy(post = post.copy(footer = post.footer.liked(state))) })
    }

    suspend fun likeReply(state: Boolean, reply: Reply, callback: suspend (Result<PostDetail>) -> Unit) {
        // Only the reply with a matching id changes, taking the given reply's footer. If no id
        // matches, the list is left unchanged and the call still succeeds.
        callback(update { current ->
            current.copy(reply = current.reply.map { if (it.id == reply.id) it.copy(footer = reply.footer.liked(state)) else it })
        })
    }

    /**
     * Adds the reply the user just sent at the end and counts it in the post's replies.
     */
    suspend fun replyPost(
        author: Author,
        post: ForumPost,
        replyId: Long,
        time: Calendar,
        content: String,
        callback: suspend (Result<PostDetail>) -> Unit
    ) {
        // The new reply starts with zero likes and zero replies, and its like is not highlighted.
        val reply = Reply(
            id = replyId,
            createTime = time,
            author = author,
            message = PostMessage(text = content, images = null, video = null),
            footer = PostFooter(likeCount = 0, replyCount = 0, likeIsHighlight = false)
        )
        // replyCount rises by one, for example from 5 to 6, and the reply count is highlighted.
        val footer = post.footer.copy(replyCount = post.footer.replyCount + 1, replyIsHighlight = true)
        callback(update { it.copy(post = post.copy(footer = footer), reply = it.reply + reply) })
    }

    suspend fun updateUserRank(owner: Author, supervisors: List<Author>, block: suspend (Result<PostDetail>) -> Unit) {
        // The owner pair is added last, so an author listed both as supervisor and owner ends up
        // ranked Owner.
        rankMap = supervisors.associate { it.id to Author.UserRanking.Supervisor } + (owner.id to Author.UserRanking.Owner)
        // The rank map is kept even when no detail is cached and this update fails, so the next
        // cachePostDetail still applies it.
        block(update { it.withRank() })
    }

    fun clearCache() {
        // Afterwards, reads and actions fail until cachePostDetail runs again. New details are not
        // ranked until updateUserRank is called again.
        detail = null
        rankMap = null
    }

    private suspend fun update(transform: (PostDetail) -> PostDetail): Result<PostDetail> = mutex.withLock {
        // Transforms and stores the detail only when one exists; on failure nothing is written.
        detail?.let { transform(it) }?.also { detail = it }?.let { Result.success(it) }
            ?: Result.failure(DetailDefaultException())
    }

    private suspend fun replace(newDetail: () -> PostDetail): Result<PostDetail> = mutex.withLock {
        detail = newDetail()
        // detail was just given a non-null value under this same lock.
        Result.success(detail!!)
    }

    private fun PostFooter.liked(state: Boolean) = copy(
        likeCount = if (state) likeCount + 1 else (likeCount - 1).coerceAtLeast(0),
        likeIsHighlight = state
    )

    private fun PostDetail.withRank(): PostDetail {
        val ranks = rankMap ?: return this
        // Authors missing from the map become Normal, so an earlier Supervisor or Owner rank is
        // dropped once the map stops listing them.
        fun Author.ranked() = copy(ranking = ranks[id] ?: Author.UserRanking.Normal)
        return copy(
            post = post.copy(header = post.header.copy(author = post.header.author.ranked())),
            reply = reply.map { it.copy(author = it.author.ranked()) }
        )
    }
}
