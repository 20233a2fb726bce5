/*
 * Wraps each call on the MobileServiceCommon client in a suspend function that runs on the
 * injected dispatcher and returns a Kotlin Result instead of throwing. Every method takes the same
 * path: call the service, throw HttpException when the status is outside 2xx, throw
 * EmptyBodyException when the body is null, otherwise yield the body; runCatching turns each of
 * these throws into a failure. The email login, Facebook login, forgot-password and register calls
 * also pass the body through checkISuccess, so a failure reported inside the body becomes a
 * CommonServiceException. Passwords are replaced by their MD5 digest before reaching the service.
 */
package com.privovio.android_backend.service.common

import com.privovio.android_backend.exception.EmptyBodyException
import com.privovio.android_backend.request.MemberApiParam
import com.privovio.android_backend.response.error.ISuccess
import com.privovio.android_backend.service.common.api.adddeviceidentification.AddDeviceIdentificationComplete
import com.privovio.android_backend.service.common.api.checkauthlife.AuthTokenStatus
import com.privovio.android_backend.service.common.api.forgotpasswordemail.EmailForgotPassword
import com.privovio.android_backend.service.common.api.getmemberprofile.MemberProfile
import com.privovio.android_backend.service.common.api.loginemail.EmailLogin
import com.privovio.android_backend.service.common.api.loginfacebook.FacebookLogin
import com.privovio.android_backend.service.common.api.logout.LogoutComplete
import com.privovio.android_backend.service.common.api.pausetrialtiming.TrialPauseStatus
import com.privovio.android_backend.service.common.api.registeraccount.EmailRegister
import com.privovio.android_backend.service.common.api.starttrialtiming.TrialBeginStatus
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import java.security.MessageDigest

/**
 * The only state is the two constructor values. Every method switches to ioDispatcher, which
 * defaults to Dispatchers.IO, so callers may invoke these functions from any coroutine context.
 */
class MobileServiceCommonImpl(
    private val service: MobileServiceCommon,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) {
    suspend fun loginByEmail(
        appId: Int,
        account: String,
        password: String,
        pushToken: String
    ): Result<EmailLogin> = withContext(ioDispatcher) {
        // runCatching catches exceptions from the service call and from the checks below, so the
        // caller reads every outcome from the returned Result.
        runCatching {
            // The password is sent as its 32-character lowercase hex MD5 digest, never as entered,
            // so the server only ever sees the hashed form.
            val response = service.loginByEmail(
                account = account,
                pushToken = pushToken,
                appId = appId,
                password = password.md5()
            )

            if (response.isSuccessful) {
                // Checks run in order: a null body reaches the elvis and becomes
                // EmptyBodyException. A non-null body either comes back unchanged from
                // checkISuccess or makes it throw, so the elvis never fires for a present body.
                response.body()
                    ?.checkISuccess()
                    ?: throw EmptyBodyException()
            } else {
                // HttpException keeps the Response, so the status code and error body stay
                // available to whoever inspects the failure.
                throw HttpException(response)
            }
        }
    }

    suspend fun loginByFacebook(
        appId: Int,
        fbAccessToken: String,
        pushToken: String
    ): Result<FacebookLogin> = withContext(ioDispatcher) {
        runCatching {
            // The Facebook access token is forwarded unchanged, unlike the hashed password in the
            // email login.
            val response = service.loginByFacebook(
                fbAccessToken = fbAccessToken,
                pushToken = pushToken,
                appId = appId
            )

            if (response.isSuccessful) {
                // The same body checks as loginByEmail apply, so a body that reports failure
                // becomes CommonServiceException.
                response.body()
                    ?.checkISuccess()
                    ?: throw EmptyBodyException()
            } else {
                throw HttpException(response)
            }
        }
    }

    suspend fun forgotPasswordForEmail(
        account: String
    ): Result<EmailForgotPassword> = withContext(ioDispatcher) {
        runCatching {
            val response = service.forgotPasswordForEmail(account = account)

            if (response.isSuccessful) {
                response.body()
                    ?.checkISuccess()
                    ?: throw EmptyBodyException()
            } else {
                throw HttpException(response)
            }
        }
    }

    suspend fun registerByEmail(
        account: String,
        password: String
    ): Result<EmailRegister> = withContext(ioDispatcher) {
        runCatching {
            // Registration hashes the password the same way as loginByEmail, so the digest stored
            // at sign-up is the same value later sent at login.
            val response = service.registerByEmail(account = account, password = password.md5())

            if (response.isSuccessful) {
                response.body()
                    ?.checkISuccess()
                    ?: throw EmptyBodyException()
            } else {
                throw HttpException(response)
            }
        }
    }

    /**
     * MemberApiParam supplies appId, guid and authToken; the five methods taking it share this
     * shape and differ only in the service call and result type.
     */
    suspend fun getMemberProfile(apiParam: MemberApiParam): Result<MemberProfile> = withContext(ioDispatcher) {
        runCatching {
            val response = service.getMemberProfile(
                appId = apiParam.appId,
                guid = apiParam.guid,
                authToken = apiParam.authToken
            )
            if (response.isSuccessful) {
                // No checkISuccess here: a body that reports failure in its own fields still
                // arrives as a successful Result, and the caller must read those fields.
                response.body() ?: throw EmptyBodyException()
            } else {
                throw HttpException(response)
            }
        }
    }

    suspend fun isAuthTokenExpired(apiParam: MemberApiParam): Result<AuthTokenStatus> = withContext(ioDispatcher) {
        runCatching {
            val response = service.isAuthTokenExpired(
                appId = apiParam.appId,
                guid = apiParam.guid,
                authToken = apiParam.authToken
            )
            if (response.isSuccessful) {
                response.body() ?: throw EmptyBodyException()
            } else {
                throw HttpException(response)
            }
        }
    }

    suspend fun logOut(apiParam: MemberApiParam): Result<LogoutComplete> = withContext(ioDispatcher) {
        runCatching {
            val response = service.logOut(
                appId = apiParam.appId,
                guid = apiParam.guid,
                authToken = apiParam.authToken
            )
            if (response.isSuccessful) {
                response.body() ?: throw EmptyBodyException()
            } else {
                throw HttpException(response)
            }
        }
    }

    suspend fun startTrial(apiParam: MemberApiParam): Result<TrialBeginStatus> = withContext(ioDispatcher) {
        runCatching {
            val response = service.startTrial(
                appId = apiParam.appId,
                guid = apiParam.guid,
                authToken = apiParam.authToken
            )
            if (response.isSuccessful) {
                response.body() ?: throw EmptyBodyException()
            } else {
                throw HttpException(response)
            }
        }
    }

    suspend fun pauseTrial(apiParam: MemberApiParam): Result<TrialPauseStatus> = withContext(ioDispatcher) {
        runCatching {
            val response = service.pauseTrial(
                appId = apiParam.appId,
                guid = apiParam.guid,
                authToken = apiParam.authToken
            )
            if (response.isSuccessful) {
                response.body() ?: throw EmptyBodyException()
            } else {
                throw HttpException(response)
            }
        }
    }

    /**
     * When no guid is passed, the empty default is forwarded to the service unchanged.
     */
    suspend fun addDeviceIdentification(aaId: String, guid: String = ""): Result<AddDeviceIdentificationComplete> =
        withContext(ioDispatcher) {
            runCatching {
                val response = service.addDeviceIdentification(
                    aaId = aaId,
                    guid = guid
                )
                if (response.isSuccessful) {
                    // Like the member calls, only HTTP status and body presence are checked; the
                    // body's own contents are not inspected.
                    response.body() ?: throw EmptyBodyException()
                } else {
                    throw HttpException(response)
                }
            }
        }

    // Fails with the server's error code when the body reports an unsuccessful call.
    private fun <T : ISuccess> T.checkISuccess(): T {
        if (!isResponseSuccess())
            // The code and message come from the response body, so a failure reported inside a 2xx
            // response can be told apart from an HttpException by its exception type.
            throw CommonServiceException(getErrorCode(), getErrorMessage())
        return this
    }

    // Lowercase hex MD5 digest of the UTF-8 bytes.
    private fun String.md5() = MessageDigest.getInstance("MD5")
        .digest(toByteArray())
        .joinToString("") { "%02x".format(it.toInt() and 0xFF) }
}
