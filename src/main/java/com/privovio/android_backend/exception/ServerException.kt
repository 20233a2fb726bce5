package com.privovio.android_backend.exception

import com.privovio.android_backend.response.error.CMoneyError
import retrofit2.HttpException
import retrofit2.Response

/**
 * 伺服器在回應內容中回報的錯誤
 * @param code 錯誤代碼, 回應沒給時為 -1
 * @param message 錯誤訊息
 */
class ServerException(val code: Int, override val message: String) : Exception()

/**
 * Checks in order: HTTP status (HttpException), missing body (EmptyBodyException), then the
 * body's error detail (ServerException).
 */
internal fun <T : CMoneyError> Response<T>.bodyOrThrow(): T {
    if (!isSuccessful) throw HttpException(this)
    val body = body() ?: throw EmptyBodyException()
    body.errorDetail?.let { throw ServerException(it.code ?: -1, it.message.orEmpty()) }
    return body
}
