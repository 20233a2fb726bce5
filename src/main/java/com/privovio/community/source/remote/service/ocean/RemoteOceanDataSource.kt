/*
 * Implements OceanDataSource over OceanService, running each call on an injected dispatcher that
 * defaults to Dispatchers.IO. Every method follows the same pipeline: build the request body, call
 * the endpoint, reject a non-successful HTTP status, reject a missing body, then let
 * checkErrorDetail turn an error detail into an OceanException or unwrap the body into its result
 * type. Any exception thrown on that path is captured by runCatching and returned as a failed
 * Result. The class holds no state beyond its two constructor values, so calls can run
 * concurrently.
 */
package com.privovio.community.source.remote.service.ocean

import com.privovio.android_backend.request.MemberApiParam
import com.privovio.community.source.remote.exception.EmptyBodyException
import com.privovio.community.source.remote.service.ocean.api.checkHasJoinedClub.HasJoinedClubComplete
import com.privovio.community.source.remote.service.ocean.api.checkHasJoinedClub.HasJoinedClubRequestBody
import com.privovio.community.source.remote.service.ocean.api.checkHasJoinedClub.HasJoinedClubResponseBody
import com.privovio.community.source.remote.service.ocean.api.deletearticle.DeleteArticleComplete
import com.privovio.community.source.remote.service.ocean.api.deletearticle.DeleteArticleRequestBody
import com.privovio.community.source.remote.service.ocean.api.deletearticle.DeleteArticleResponseBody
import com.privovio.community.source.remote.service.ocean.api.getmanagerlist.GetManagerList
import com.privovio.community.source.remote.service.ocean.api.getmanagerlist.GetManagerListRequestBody
import com.privovio.community.source.remote.service.ocean.api.getmanagerlist.GetManagerListResponseBody
import com.privovio.community.source.remote.service.ocean.api.impeacharticle.ImpeachArticleComplete
import com.privovio.community.source.remote.service.ocean.api.impeacharticle.ImpeachArticleResponseBody
import com.privovio.community.source.remote.service.ocean.api.impeacharticle.ImpeachRequestBody
import com.privovio.community.source.remote.service.ocean.exception.OceanException
import com.privovio.community.variable.forum.ImpeachReason
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import retrofit2.Response

class RemoteOceanDataSource(
    private val oceanService: OceanService,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : OceanDataSource {
    override suspend fun getManagerList(
        apiParam: MemberApiParam,
        needInfo: Int,
        channelId: Long
    ): Result<GetManagerList> = withContext(ioDispatcher) {
        // Failures from building, sending and checking all become Result.failure here instead of
        // propagating.
        kotlin.runCatching {
            val requestBody = GetManagerListRequestBody.Builder()
                .build(apiParam, needInfo, channelId)
            val response = oceanService.getManagerList(requestBody)
            // This must run before body() is read, because Retrofit returns a null body for an
            // unsuccessful status, which would otherwise surface as EmptyBodyException instead of
            // an HttpException carrying the status.
            checkResponseIsSuccessful(response)
            // A successful status with no body still counts as a failure.
            val body =
                (response.body() ?: throw EmptyBodyException())
            // A body that arrives with a successful HTTP status can still report an application
            // error, which is thrown here.
            checkErrorDetail(body)
        }
    }

    override suspend fun impeachArticle(
        apiParam: MemberApiParam,
        articleId: Long,
        reason: ImpeachReason
    ): Result<ImpeachArticleComplete> = withContext(ioDispatcher) {
        kotlin.runCatching {
            val requestBody = ImpeachRequestBody.Builder()
                .build(apiParam, articleId, reason)
            val response = oceanService.impeachArticle(requestBody)
            checkResponseIsSuccessful(response)
            val body =
                (response.body() ?: throw EmptyBodyException())
            checkErrorDetail(body)
        }
    }

    override suspend fun deleteArticle(
        apiParam: MemberApiParam,
        articleId: Long
    ): Result<DeleteArticleComplete> = withContext(ioDispatcher) {
        kotlin.runCatching {
            val requestBody = DeleteArticleRequestBody.Builder()
                .build(apiParam, articleId)
            val response = oceanService.deleteArticle(requestBody)
            checkResponseIsSuccessful(response)
            val body =
                (response.body() ?: throw EmptyBodyException())
            checkErrorDetail(body)
        }
    }

    override suspend fun hasJoinClub(
        apiParam: MemberApiParam,
        channelId: Long
    ): Result<HasJoinedClubComplete> = withContext(ioDispatcher) {
        kotlin.runCatching {
            // Unlike the other calls, this body is built directly from the member parameters. The
            // trailing 3 is passed to the constructor as written.
            val requestBody = HasJoinedClubRequestBody(
                apiParam.appId,
                apiParam.authToken,
                apiParam.guid,
                channelId,
                3
            )
            val response = oceanService.isJoinClub(requestBody)
            checkResponseIsSuccessful(response)
            val body =
                (response.body() ?: throw EmptyBodyException())
            checkErrorDetail(body)
        }
    }

    /**
     * Throws an [OceanException] when the body carries an error detail,
     * otherwise returns the unwrapped response.
     */
    private fun <T> checkErrorDetail(errorHandle: ErrorHandle<T>): T {
        // A present error detail always throws, so the elvis branch runs only when errorDetail is
        // null. Missing fields get defaults: a detail with a null code and the message "x" becomes
        // OceanException(-1, "x").
        return errorHandle.errorDetail?.let {
            throw OceanException(
                it.code ?: -1,
                it.message ?: ""
            )
        } ?: errorHandle.toRealResponse()
    }

    /**
     * HttpException keeps the Response, so callers can read the status code from the failed
     * Result.
     */
    private fun checkResponseIsSuccessful(response: Response<*>) {
        if (!response.isSuccessful) {
            throw HttpException(response)
        }
    }
}
