/*
 * Serves video lists remote first: the remote source is queried on the IO dispatcher, a successful
 * page is handed to the local source to save, and any failure is answered by the local source
 * instead. The caller's block is passed to the local source in both branches, so that source
 * produces the result the caller sees.
 */
package com.privovio.community.model.video

import com.privovio.android_backend.request.MemberApiParam
import com.privovio.community.source.VideoDataSource
import com.privovio.community.variable.video.VideoPost
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class VideoProRepository(
    private val localDataSource: VideoDataSource,
    private val remoteDataSource: VideoDataSource,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : VideoRepository {

    override suspend fun fetchVideoList(
        apiParam: MemberApiParam,
        skipCount: Int,
        fetchCount: Int,
        chargeType: Int,
        block: suspend (Result<List<VideoPost>>) -> Unit
    ) = withContext(ioDispatcher) {
        remoteDataSource.fetchVideoList(
            apiParam = apiParam,
            skipCount = skipCount,
            fetchCount = fetchCount,
            chargeType = chargeType,
            block = {
                when (it.exceptionOrNull()) {
                    null -> {
                        // getOrThrow cannot throw here, because this branch runs only when
                        // exceptionOrNull is null.
                        val list: List<VideoPost> = it.getOrThrow()
                        // The caller's block is not called here directly; it goes to saveVideoPost
                        // along with skipCount and the fetched list.
                        localDataSource.saveVideoPost(skipCount, list, block)
                    }
                    else -> {
                        // Remote fetch failed: fall back to the local data source
                        localDataSource.fetchVideoList(
                            apiParam = apiParam,
                            skipCount = skipCount,
                            fetchCount = fetchCount,
                            chargeType = chargeType,
                            block = block
                        )
                    }
                }
            }
        )
    }
}
