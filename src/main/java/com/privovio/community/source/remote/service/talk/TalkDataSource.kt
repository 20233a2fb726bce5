/*
 * Fetches the sticker list for a member on ioDispatcher, passing its app id, guid and auth token,
 * and turns every thrown failure into a failed Result.
 */
package com.privovio.community.source.remote.service.talk

import com.privovio.android_backend.request.MemberApiParam
import com.privovio.community.source.remote.exception.EmptyBodyException
import com.privovio.community.source.remote.service.talk.api.getStickers.GetStickers
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException

class TalkDataSource(
    private val talkService: TalkService,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) {
    suspend fun getStickers(apiParam: MemberApiParam): Result<GetStickers> = withContext(ioDispatcher) {
        runCatching {
            val response = talkService.getStickers(
                appId = apiParam.appId,
                guid = apiParam.guid,
                authToken = apiParam.authToken
            )
            // Retrofit's body() is null for non-2xx responses, so without this check an error
            // status would surface as EmptyBodyException and lose its HTTP code.
            if (!response.isSuccessful) throw HttpException(response)
            response.body() ?: throw EmptyBodyException()
        }
    }
}
