/*
 * Requests one page of live streams from MobileServiceMedia and reports the outcome through a
 * callback instead of a return value. The Retrofit call is executed synchronously inside
 * withContext(ioDispatcher), so the blocking network wait stays off the caller's thread.
 */
package com.privovio.community.source.remote

import com.privovio.android_backend.request.MemberApiParam
import com.privovio.community.source.MediaMobileService
import com.privovio.community.source.remote.response.mobileservice.LiveStreamInfo
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException

/**
 * The implementation of [MediaMobileService]
 */
class MediaMobileServiceImpl(
    private val service: MobileServiceMedia,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : MediaMobileService {

    override suspend fun getLiveStreamList(
        apiParam: MemberApiParam,
        skipCount: Int,
        fetchCount: Int,
        chargeType: Int,
        block: suspend (Result<List<LiveStreamInfo>>) -> Unit
    ) = withContext(ioDispatcher) {
        val callingResponse = service.getLiveStreamList(
            appId = apiParam.appId,
            guid = apiParam.guid,
            authToken = apiParam.authToken,
            skipCount = skipCount,
            fetchCount = fetchCount,
            chargeType = chargeType
        )
        val result =
            try {
                // execute blocks until the response arrives. An unsuccessful status and a null
                // body both become HttpException, so the catch below is the single failure path.
                val response = callingResponse.execute()
                if (response.isSuccessful) {
                    val body = response.body() ?: throw HttpException(response)
                    Result.success(body)
                } else {
                    throw HttpException(response)
                }
            } catch (e: Throwable) {
                e.printStackTrace()
                Result.failure(e)
            }
        // The callback runs on ioDispatcher with either the stream list or the caught error, and
        // getLiveStreamList finishes only after the callback returns.
        block(result)
    }
}
