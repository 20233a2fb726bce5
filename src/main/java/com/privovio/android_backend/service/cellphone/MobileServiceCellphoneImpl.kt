/*
 * Runs the registration call on ioDispatcher, hashing the password before it is sent, and reports
 * each failure inside a Result instead of throwing.
 */
package com.privovio.android_backend.service.cellphone

import com.privovio.android_backend.exception.EmptyBodyException
import com.privovio.android_backend.service.cellphone.api.register.CellphoneRegister
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import java.security.MessageDigest

class MobileServiceCellphoneImpl(
    private val service: MobileServiceCellphone,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) {

    /**
     * An error object in the body fails the Result with [CellphoneException].
     */
    suspend fun register(
        appId: Int,
        countryCode: String,
        cellphone: String,
        password: String,
        verifyCode: String
    ): Result<CellphoneRegister> = withContext(ioDispatcher) {
        runCatching {
            // The password's bytes go through MD5, and each of the 16 digest bytes is masked with
            // 0xFF and printed as two lowercase hex digits, so a byte of -1 becomes ff and the
            // field is 32 characters.
            val response = service.register(
                appId = appId,
                countryCode = countryCode,
                cellphone = cellphone,
                password = MessageDigest.getInstance("MD5").digest(password.toByteArray())
                    .joinToString("") { "%02x".format(it.toInt() and 0xFF) },
                verifyCode = verifyCode
            )
            if (!response.isSuccessful) throw HttpException(response)
            val body = response.body() ?: throw EmptyBodyException()
            // Same checks in the same order as bodyOrThrow, but the body's error becomes
            // CellphoneException, with code -1 when none is given.
            body.errorDetail?.let { throw CellphoneException(it.code ?: -1, it.message.orEmpty()) }
            body.toRealResponse()
        }
    }
}
