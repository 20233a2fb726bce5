/*
 * Caches the video list in memory behind a Mutex: saveVideoPost replaces or extends it, and
 * fetchVideoList returns it as it is.
 */
package com.privovio.community.source.local.video

import com.privovio.android_backend.request.MemberApiParam
import com.privovio.community.source.VideoDataSource
import com.privovio.community.variable.video.VideoPost
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * 影音列表的記憶體快取
 */
class VideoLocalDataSource : VideoDataSource {

    private val mutex = Mutex()
    private var posts: List<VideoPost> = emptyList()

    override suspend fun fetchVideoList(
        apiParam: MemberApiParam,
        skipCount: Int,
        fetchCount: Int,
        chargeType: Int,
        block: suspend (Result<List<VideoPost>>) -> Unit
    ) {
        // Ignores the paging arguments and returns the whole cached list, which is empty if
        // nothing was saved.
        block(Result.success(mutex.withLock { posts }))
    }

    /**
     * A skip count of 0 starts the list over; otherwise the posts are appended, each id once.
     */
    override suspend fun saveVideoPost(
        skipCount: Int,
        posts: List<VideoPost>,
        block: suspend (Result<List<VideoPost>>) -> Unit
    ) {
        val list = mutex.withLock {
            // distinctBy keeps the first occurrence of an id. Example: cached ids 1, 2 plus new
            // ids 2, 3 give 1, 2, 3, keeping the older copy of 2.
            this.posts = if (skipCount == 0) posts else (this.posts + posts).distinctBy { it.id }
            this.posts
        }
        block(Result.success(list))
    }
}
