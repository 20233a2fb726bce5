/*
 * Reads and saves writing posts through writingDao on an IO dispatcher. Before returning, it
 * passes the posts through a WritingPostManager merge. Every exception, including an insert that
 * writes fewer rows than requested, comes back as a failed Result rather than being thrown.
 */
package com.privovio.community.source.local.writing

import com.privovio.android_backend.request.MemberApiParam
import com.privovio.community.model.writing.WritingPostManager
import com.privovio.community.source.WritingDataSource
import com.privovio.community.variable.writing.WritingPost
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The local data source of WritingPost
 */
class WritingLocalDataSource(
    private val writingDao: WritingDao,
    private val postManager: WritingPostManager = WritingPostManager(),
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : WritingDataSource {

    override suspend fun fetchWritingPost(
        apiParam: MemberApiParam,
        noteId: Long,
        fetchCount: Int,
        tags: List<String>
    ): Result<List<WritingPost>> = withContext(ioDispatcher) {
        // runCatching wraps the block and getOrElse unwraps the inner Result, so a thrown
        // exception reaches the caller as Result.failure instead of escaping the coroutine.
        return@withContext runCatching {
            val localList = writingDao.getLatestTwentyPosts()
                .map { it.toPost() }
            // The returned list is whatever the manager's merge produces from the stored posts,
            // not the raw DAO rows.
            val list = postManager.mergePosts(posts = localList)
            Result.success(list)
        }.getOrElse {
            Result.failure(it)
        }
    }

    override suspend fun saveWritingPost(
        noteId: Long,
        posts: List<WritingPost>
    ): Result<List<WritingPost>> = withContext(ioDispatcher) {
        return@withContext runCatching {
            // build may return null for a post; mapNotNull drops those posts, so they are never
            // inserted.
            val localEntityArray = WritingPostLocal.Builder()
                .let { builder ->
                    posts
                        .mapNotNull { post -> builder.build(post) }
                        .toTypedArray()
                }
            val localIds = writingDao.insertPosts(*localEntityArray)

            // Each inserted entity should yield one id, so a size mismatch means the insert did
            // not match the request; the throw becomes Result.failure below.
            if (localIds.size != localEntityArray.size) {
                throw RuntimeException("Save WritingPost count not same to request.")
            }
            // A noteId of 0 (INIT_FETCH_ID) marks the initial fetch and goes to initMergePosts;
            // any other id, e.g. 42, goes to mergePosts. Both merge the full input list, including
            // posts that build skipped.
            val list = if (noteId == INIT_FETCH_ID ){
                postManager.initMergePosts(posts = posts)
            } else {
                postManager.mergePosts(posts = posts)
            }
            Result.success(list)
        }.getOrElse {
            Result.failure(it)
        }
    }

    companion object {

        private const val INIT_FETCH_ID = 0L
    }
}
