/*
 * Joins the one room fixed at construction, on ioDispatcher. The result is true only when the
 * reply's responseCode reads as 1; a missing or different code yields a successful false rather
 * than a failure.
 */
package com.privovio.android_backend.service.chat

import com.privovio.android_backend.exception.EmptyBodyException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import java.io.IOException

class ChatRoomWebImpl(
    private val roomId: Long,
    private val service: ChatRoomService,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : IChatRoomWeb {

    override suspend fun joinRoom(guid: String): Result<Boolean> = withContext(ioDispatcher) {
        runCatching {
            val response = service.joinRoom(roomId = roomId, guid = guid)
            if (!response.isSuccessful) throw HttpException(response)
            val body = response.body() ?: throw EmptyBodyException()
            // This reply names its code in lower case.
            body.get("responseCode")?.asInt == 1
        }.recoverCatching { throwable ->
            val code = if (throwable is IOException) ChatRoomException.ErrorCode.NETWORK else ChatRoomException.ErrorCode.SERVER
            // Each failure is rewrapped with the original as its cause: IOException becomes
            // NETWORK, and anything else becomes SERVER, including HttpException,
            // EmptyBodyException or a responseCode that cannot be read as an int.
            throw ChatRoomException(code, ChatRoomException.Api.JOIN_ROOM, throwable)
        }
    }
}
