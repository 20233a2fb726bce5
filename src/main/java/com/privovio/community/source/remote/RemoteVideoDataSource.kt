/*
 * Fetches the video list from the media service, turns each entry into a VideoPost, and hands the
 * outcome to the callback as a Result. The blocking Retrofit call runs on ioDispatcher. This
 * remote side does not support saving.
 */
package com.privovio.community.source.remote

import com.privovio.android_backend.request.MemberApiParam
import com.privovio.community.source.VideoDataSource
import com.privovio.community.source.remote.exception.EmptyBodyException
import com.privovio.community.variable.video.VideoPost
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException

class RemoteVideoDataSource(
    private val mobileServiceMedia: MobileServiceMedia,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : VideoDataSource {

    override suspend fun fetchVideoList(
        apiParam: MemberApiParam,
        skipCount: Int,
        fetchCount: Int,
        chargeType: Int,
        block: suspend (Result<List<VideoPost>>) -> Unit
    ) {
        // execute() blocks the thread, so the call is moved to ioDispatcher; block then runs back
        // on the caller's context.
        val result = withContext(ioDispatcher) {
            // Turns HTTP errors, an empty body and network exceptions into a failed Result instead
            // of throwing them.
            runCatching {
                val response = mobileServiceMedia.getMediaList(
                    appId = apiParam.appId,
                    guid = apiParam.guid,
                    authToken = apiParam.authToken,
                    skipCount = skipCount,
                    fetchCount = fetchCount,
                    chargeType = chargeType
                ).execute()
                if (!response.isSuccessful) throw HttpException(response)
                val body = response.body() ?: throw EmptyBodyException()
                val builder = VideoPost.Builder()
                // Entries for which the builder returns null are skipped.
                body.mapNotNull { builder.build(it) }
            }
        }
        block(result)
    }

    override suspend fun saveVideoPost(
        skipCount: Int,
        posts: List<VideoPost>,
        block: suspend (Result<List<VideoPost>>) -> Unit
    ) {
        // Always throws instead of calling block, so the callback never runs.
        throw IllegalArgumentException("No way to save video post by remote.")
    }
}
