/*
 * Asks the media service for a playable URL for one media id and passes the outcome to the
 * caller's block as a Result. The blocking network call and the block both run on the IO
 * dispatcher, and failures are mapped to CommunityError codes.
 */
package com.privovio.community.source.remote

import com.privovio.android_backend.request.MemberApiParam
import com.privovio.community.source.CommunityError
import com.privovio.community.source.MediaDataSource
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException

class RemoteMediaPlaySource(
    private val mobileServiceMedia: MobileServiceMedia,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : MediaDataSource {

    override suspend fun getMediaUrl(
        apiParam: MemberApiParam,
        mediaId: Long,
        block: suspend (Result<String>) -> Unit
    ) {
        // call.execute() blocks its thread, so the request runs on ioDispatcher; the block is
        // invoked inside this context too, not on the caller's dispatcher.
        withContext(ioDispatcher) {
            // Building the call sits outside the try, so an exception here reaches the caller
            // directly instead of becoming a failed Result.
            val call = mobileServiceMedia.getMediaUrl(
                appId = apiParam.appId,
                guid = apiParam.guid,
                authToken = apiParam.authToken,
                mediaId = mediaId
            )

            val result: Result<String> = try {
                val response = call.execute()
                if (!response.isSuccessful) {
                    throw CommunityError(
                        code = CommunityError.Code.SERVER,
                        api = CommunityError.API.GET_MEDIA_URL,
                        exception = HttpException(response)
                    )
                } else {
                    val body = response.body()
                    val url = body?.url
                    // A successful reply with no body or no url field is reported as a SERVER
                    // error.
                    if (url == null) {
                        throw CommunityError(
                            code = CommunityError.Code.SERVER,
                            api = CommunityError.API.GET_MEDIA_URL,
                            exception = HttpException(response)
                        )
                    } else {
                        Result.success(url)
                    }
                }
            } catch (throwable: Throwable) {
                throwable.printStackTrace()
                // HTTP and missing-url errors keep their SERVER code; anything else thrown by
                // execute, such as an I/O error, is wrapped as NETWORK.
                if (throwable is CommunityError) {
                    Result.failure(throwable)
                } else {
                    Result.failure(
                        CommunityError(
                            code = CommunityError.Code.NETWORK,
                            api = CommunityError.API.GET_MEDIA_URL,
                            exception = throwable
                        )
                    )
                }
            }
            block.invoke(result)
        }
    }

}
