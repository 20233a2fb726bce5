/*
 * Wraps the portal endpoints so that each call returns a Result instead of throwing. Each method
 * builds its request body from the member's appId, guid and authToken and runs the call on the
 * injected dispatcher. It rejects non-2xx statuses and empty bodies, then passes the body through
 * checkIWithError before converting it with toRealResponse. Any exception raised along the way,
 * including CmPortalException for errors reported inside the body, becomes a Result failure.
 */
package com.privovio.android_backend.service.cmportal

import com.privovio.android_backend.exception.EmptyBodyException
import com.privovio.android_backend.request.MemberApiParam
import com.privovio.android_backend.response.error.CMoneyError
import com.privovio.android_backend.service.cmportal.api.getadditionalinfo.CmPortalAddition
import com.privovio.android_backend.service.cmportal.api.getadditionalinfo.GetAdditionRequestBody
import com.privovio.android_backend.service.cmportal.api.getsignals.CmPortalSignal
import com.privovio.android_backend.service.cmportal.api.getsignals.GetSignalRequestBody
import com.privovio.android_backend.service.cmportal.api.gettarget.CmPortalTarget
import com.privovio.android_backend.service.cmportal.api.gettarget.GetTargetRequestBody
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException

/**
 * ioDispatcher defaults to Dispatchers.IO; passing another dispatcher moves both the network call
 * and the body mapping onto it.
 */
class CmPortalServiceImpl(private val cmPortalService: CmPortalService, private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO) {

    suspend fun getTarget(apiParam: MemberApiParam): Result<CmPortalTarget> = withContext(ioDispatcher) {
        // runCatching turns every throw below into Result.failure, whether a network error,
        // HttpException, EmptyBodyException or CmPortalException, so callers inspect the Result
        // instead of catching.
        runCatching {
            val response =
                cmPortalService.getTarget(
                    GetTargetRequestBody(
                        apiParam.appId,
                        apiParam.guid,
                        apiParam.authToken
                    )
                )
            // isSuccessful means a status from 200 to 299; a 401, for example, skips body handling
            // and goes to the else branch.
            if (response.isSuccessful) {
                // A successful status can still come with a null body, such as on a 204, and that
                // case is reported as EmptyBodyException.
                response.body()?.let { body ->
                    checkIWithError(body).let {
                        // The error check runs first, so toRealResponse only sees bodies whose
                        // errorDetail is null.
                        it.toRealResponse()
                    }
                } ?: throw EmptyBodyException()
            } else {
                // HttpException keeps the Response, so the failure still exposes the status code
                // and error body.
                throw HttpException(response)
            }
        }
    }

    /**
     * Follows the same flow as getTarget; only the endpoint and the body types differ.
     */
    suspend fun getSignals(apiParam: MemberApiParam): Result<CmPortalSignal> =
        withContext(ioDispatcher) {
            runCatching {
                val response =
                    cmPortalService.getSignals(
                        GetSignalRequestBody(
                            apiParam.appId,
                            apiParam.guid,
                            apiParam.authToken
                        )
                    )
                if (response.isSuccessful) {
                    response.body()?.let { body ->
                        checkIWithError(body).let {
                            it.toRealResponse()
                        }
                    } ?: throw EmptyBodyException()
                } else {
                    throw HttpException(response)
                }
            }
        }

    /**
     * settingId is the only input beyond the member credentials, and it goes into the request body
     * after authToken.
     */
    suspend fun getAdditionalInfo(
        apiParam: MemberApiParam,
        settingId: Int
    ): Result<CmPortalAddition> =
        withContext(ioDispatcher) {
            runCatching {
                val response =
                    cmPortalService.getAdditionalInfo(
                        GetAdditionRequestBody(
                            apiParam.appId,
                            apiParam.guid,
                            apiParam.authToken,
                            settingId
                        )
                    )
                if (response.isSuccessful) {
                    response.body()?.let { body ->
                        checkIWithError(body).let {
                            it.toRealResponse()
                        }
                    } ?: throw EmptyBodyException()
                } else {
                    throw HttpException(response)
                }
            }
        }

    // Throws CmPortalException when the body carries an error detail, otherwise returns it unchanged.
    private fun <T : CMoneyError> checkIWithError(error: T): T {
        // A body counts as failed whenever errorDetail is present, even when the HTTP status was
        // 2xx.
        return if (error.errorDetail != null) {
            // If errorDetail exists but its code is null, the exception uses -1; a null message is
            // replaced by an empty one.
            throw CmPortalException(error.errorDetail?.code ?: -1, error.errorDetail?.message ?: "")
        } else {
            error
        }
    }
}
