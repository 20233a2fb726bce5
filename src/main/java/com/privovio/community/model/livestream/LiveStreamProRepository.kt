/*
 * Loads one page of live stream posts from the media service on a background dispatcher. It builds
 * a LiveStreamPost from each raw item and passes the list to the caller's callback through the
 * post manager. Errors skip the manager and reach the callback as failures.
 */
package com.privovio.community.model.livestream

import com.privovio.android_backend.request.MemberApiParam
import com.privovio.community.source.MediaMobileService
import com.privovio.community.variable.livestream.LiveStreamPost
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LiveStreamProRepository(
    private val mediaService: MediaMobileService,
    private val postManager: LiveStreamPostManager = LiveStreamPostManager(),
    private val operatorDispatcher: CoroutineDispatcher = Dispatchers.Default
): LiveStreamRepository {
    override suspend fun getLiveStreamList(
        apiParam: MemberApiParam,
        skipCount: Int,
        fetchCount: Int,
        chargeType: Int,
        block: suspend (Result<List<LiveStreamPost>>) -> Unit
    ) = withContext(operatorDispatcher){
        mediaService.getLiveStreamList(
            apiParam,
            skipCount,
            fetchCount,
            chargeType
        ) { result ->
            if (result.exceptionOrNull() != null){
                block(Result.failure(result.exceptionOrNull()!!))
                return@getLiveStreamList
            }

            // Items the builder cannot turn into a post are dropped rather than failing the whole
            // page.
            val posts = result.getOrThrow().mapNotNull {
                LiveStreamPost.Builder().build(it)
            }

            // A skip count of 0 starts the merged list over; any other value, such as 20, is
            // merged into it.
            if (skipCount == DEFAULT_SKIP_COUNT){
                postManager.initMergeList(posts, block)
            }else {
                postManager.mergeList(posts, block)
            }
        }
    }

    companion object {
        private const val DEFAULT_SKIP_COUNT = 0
    }
}
