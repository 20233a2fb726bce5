/*
 * Keeps the forum page in memory as the local side of a forum data source. Every read and write of
 * page and rankMap happens under one Mutex, and each change makes a new CommunityForumPage through
 * update or updatePost. The result goes to the caller's callback only after the lock is released.
 * Author rankings come from rankMap: updateUserRankMap fills it and re-ranks the cached posts, and
 * posts arriving through saveForumPosts or updateCache are stamped by withRank. Requests that
 * would otherwise go to the server, such as getPromotion, are answered from the cache.
 */
package com.privovio.community.source.local.forum

import com.privovio.android_backend.request.MemberApiParam
import com.privovio.community.source.ForumDataSource
import com.privovio.community.source.remote.response.mobileservice.SingleArticle
import com.privovio.community.variable.forum.CommunityForumPage
import com.privovio.community.variable.forum.post.ForumPost
import com.privovio.community.variable.forum.post.foot.PostFooter
import com.privovio.community.variable.forum.post.head.Author
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * 討論區的記憶體快取：保存已載入的貼文、版主與管理員，所有修改都回傳新的整頁
 */
class ForumLocalDataSource : ForumDataSource {

    /**
     * Guards page and rankMap. Mutex is not reentrant, so each method takes it once, and block is
     * never invoked while it is held, since a callback that calls back into this source would wait
     * forever.
     */
    private val mutex = Mutex()
    /**
     * Starts with no posts, so getForumPage fails until something is saved, while
     * getCacheForumPage still returns this empty page.
     */
    private var page = CommunityForumPage(posts = emptyList())
    /**
     * Maps author id to ranking; withRank gives Normal to any id that is not present.
     */
    private var rankMap: Map<Long, Author.UserRanking> = emptyMap()

    /**
     * Ignores every request argument and returns the cached page, empty or not.
     */
    override suspend fun getPromotion(
        apiParam: MemberApiParam,
        channelId: Long,
        baseArticleId: Long,
        fetchCount: Int,
        block: suspend (Result<CommunityForumPage>) -> Unit
    ) = getCacheForumPage(block)

    /**
     * The remote fetch failed: the cached page stands in for it, unless nothing is cached.
     */
    override suspend fun getForumPage(
        apiParam: MemberApiParam,
        channelId: Long,
        baseArticleId: Long,
        fetchCount: Int,
        block: suspend (Result<CommunityForumPage>) -> Unit
    ) {
        val cache = mutex.withLock { page }
        // An empty post list counts as a miss and yields NoSuchElementException, so the caller
        // sees a failure rather than a blank page.
        block(
            if (cache.posts.isEmpty()) Result.failure(NoSuchElementException("No cached forum posts."))
            else Result.success(cache)
        )
    }

    override suspend fun getCacheForumPage(block: suspend (Result<CommunityForumPage>) -> Unit) {
        block(Result.success(mutex.withLock { page }))
    }

    /**
     * A base id of 0 is a fresh first page and replaces the cache; any other base id appends the
     * older posts after the cached ones. Posts already cached are replaced by the new copy.
     */
    override suspend fun saveForumPosts(
        channelId: Long,
        baseArticleId: Long,
        posts: List<ForumPost>,
        block: suspend (Result<CommunityForumPage>) -> Unit
    ) {
        val newPage = update {
            // Ranks the incoming posts with the current rankMap before they are merged.
            val ranked = posts.map { it.withRank() }
            val merged = if (baseArticleId == INIT_BASE_ID) ranked
            else {
                val newIds = ranked.map { it.id }.toSet()
                // Example: cached ids 5, 4, 3 and new ids 3, 2 give 5, 4, 3, 2, where 3 is the new
                // copy placed in the new batch rather than at its old spot.
                it.posts.filterNot { post -> post.id in newIds } + ranked
            }
            // updateTime is refreshed on every save, from a Taiwan-locale calendar.
            it.copy(posts = merged, updateTime = Calendar.getInstance(Locale.TAIWAN))
        }
        block(Result.success(newPage))
    }

    override suspend fun updateUserRankMap(
        owner: Author,
        supervisors: List<Author>,
        block: suspend (Result<CommunityForumPage>) -> Unit
    ) {
        val newPage = mutex.withLock {
            // Replaces the whole map rather than adding to it. The owner pair is added last, so an
            // owner also listed as a supervisor ends up as Owner.
            rankMap = supervisors.associate { it.id to Author.UserRanking.Supervisor } +
                (owner.id to Author.UserRanking.Owner)
            // Re-ranks every cached post so it matches the new map, including authors who fall
            // back to Normal.
            page = page.copy(posts = page.posts.map { it.withRank() })
            page
        }
        block(Result.success(newPage))
    }

    /**
     * Adding a like raises the count by one and highlights it; taking it back undoes both.
     */
    override suspend fun likePost(
        apiParam: MemberApiParam,
        isAdd: Boolean,
        post: ForumPost,
        block: suspend (Result<CommunityForumPage>) -> Unit
    ) {
        // If no cached post has this id, the posts stay as they were and the page is still
        // returned.
        val newPage = updatePost(post.id) {
            val footer = it.footer
            // Example: a count of 4 becomes 5 on add and 3 on removal; a count of 0 stays 0 on
            // removal.
            val count = if (isAdd) footer.likeCount + 1 else (footer.likeCount - 1).coerceAtLeast(0)
            it.copy(footer = footer.copy(likeCount = count, likeIsHighlight = isAdd))
        }
        block(Result.success(newPage))
    }

    override suspend fun updateCache(posts: List<ForumPost>, block: suspend (Result<CommunityForumPage>) -> Unit) {
        // Only posts already cached are touched; posts in the argument with unknown ids are
        // dropped, not added.
        val byId = posts.associateBy { it.id }
        val newPage = update { it.copy(posts = it.posts.map { post -> byId[post.id]?.withRank() ?: post }) }
        block(Result.success(newPage))
    }

    override suspend fun deletePost(postId: Long, block: suspend (Result<CommunityForumPage>) -> Unit) {
        // An unknown id leaves the post list unchanged.
        val newPage = update { it.copy(posts = it.posts.filterNot { post -> post.id == postId }) }
        block(Result.success(newPage))
    }

    /**
     * The detail brings the newest like and reply counts of one post.
     */
    override suspend fun updateDetail(
        id: Long,
        article: SingleArticle,
        block: suspend (Result<CommunityForumPage>) -> Unit
    ) {
        // The whole footer is replaced by one built from the article, not only its counts.
        val footer: PostFooter = PostFooter.Builder().build(article)
        block(Result.success(updatePost(id) { it.copy(footer = footer) }))
    }

    override suspend fun updateForumPage(
        communityForumPage: CommunityForumPage,
        block: suspend (Result<CommunityForumPage>) -> Unit
    ) {
        // Replaces the cached page wholesale; unlike saveForumPosts and updateCache, it does not
        // re-rank the posts.
        block(Result.success(update { communityForumPage }))
    }

    override suspend fun expandForumPost(post: ForumPost, block: suspend (Result<CommunityForumPage>) -> Unit) {
        block(Result.success(updatePost(post.id) { it.copy(message = it.message.copy(hasExpanded = true)) }))
    }

    /**
     * Runs transform under the lock and stores its result as the new page; transform is a plain
     * function, so it cannot suspend while the lock is held.
     */
    private suspend fun update(transform: (CommunityForumPage) -> CommunityForumPage): CommunityForumPage =
        mutex.withLock {
            page = transform(page)
            page
        }

    /**
     * Applies transform only to the post whose id matches and keeps the others as they are.
     */
    private suspend fun updatePost(id: Long, transform: (ForumPost) -> ForumPost) =
        update { it.copy(posts = it.posts.map { post -> if (post.id == id) transform(post) else post }) }

    /**
     * Returns the same object when the ranking already matches, which avoids a copy. Every caller
     * runs it inside the lock, so reading rankMap directly is consistent.
     */
    private fun ForumPost.withRank(): ForumPost {
        val author = header.author
        val rank = rankMap[author.id] ?: Author.UserRanking.Normal
        return if (author.ranking == rank) this
        else copy(header = header.copy(author = author.copy(ranking = rank)))
    }

    companion object {
        /**
         * The baseArticleId that marks a first-page load in saveForumPosts.
         */
        private const val INIT_BASE_ID = 0L
    }
}
