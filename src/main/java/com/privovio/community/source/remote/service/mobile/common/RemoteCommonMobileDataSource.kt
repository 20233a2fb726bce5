/*
 * Implements the access-token data source on top of the Retrofit service and runs the call on an
 * injectable dispatcher, IO by default. Every outcome is folded into a Result. An HTTP failure, a
 * missing body and a server-reported error detail each become a failure. Only a successful body
 * without an error detail is mapped to the token model.
 */
package com.privovio.community.source.remote.service.mobile.common

import com.privovio.community.source.remote.exception.EmptyBodyException
import com.privovio.community.source.remote.service.mobile.common.api.getaccesstoken.GetAccessToken
import com.privovio.community.source.remote.service.mobile.common.exception.MobileServiceCommonException

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import retrofit2.HttpException

class RemoteCommonMobileDataSource(
    private val service: MobileServiceCommon,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : CommonMobileDataSource {

    override suspend fun getAccessToken(
        guid: String,
        authToken: String,
        appId: Int
    ): Result<GetAccessToken> {
        return withContext(ioDispatcher) {
            runCatching {
                val response = service.getAccessToken(
                    guid = guid,
                    authtoken = authToken,
                    appId = appId
                )
                if (response.isSuccessful) {
                    val body = response.body() ?: throw EmptyBodyException()
                    val errorDetail = body.errorDetail
                    // Server errors can arrive inside a successful HTTP response, so errorDetail
                    // must be checked here. A missing code becomes -1 and a missing message an
                    // empty string.
                    if (errorDetail != null) {
                        throw MobileServiceCommonException(
                            code = errorDetail.code ?: -1,
                            message = errorDetail.message.orEmpty()
                        )
                    } else {
                        body.toRealResponse()
                    }
                } else {
                    throw HttpException(response)
                }
            }
        }
    }
}
