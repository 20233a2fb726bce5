/*
 * Implements WritingRepository by turning member credentials into a web login URL and by loading
 * writing posts remote-first with a local fallback. Both public calls switch to ioDispatcher
 * before touching any data source. The URL path asks commonService for a token and builds the link
 * with getTargetUrl. The post path saves successful remote results to localSource and reads
 * localSource only when the remote call fails.
 */
package com.privovio.community.model.writing

import com.privovio.android_backend.request.MemberApiParam
import com.privovio.community.source.WritingDataSource
import com.privovio.community.source.remote.service.mobile.common.CommonMobileDataSource
import com.privovio.community.variable.writing.WritingPost
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class WritingProRepository(
    private val serverUrl: String,
    private val commonService: CommonMobileDataSource,
    private val remoteSource: WritingDataSource,
    private val localSource: WritingDataSource,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : WritingRepository {

    override suspend fun getAccessTokenToLookWriting(apiParam: MemberApiParam): Result<String> =
        withContext(ioDispatcher) {
            commonService.getAccessToken(apiParam.guid, apiParam.authToken, apiParam.appId)
                .mapCatching {
                    val accessToken = it.accessToken
                    // A missing or blank token gives a successful empty string, not a failure, so
                    // callers must check for "".
                    if (accessToken.isNullOrBlank()) {
                        ""
                    } else {
                        getTargetUrl(accessToken)
                    }
                }
        }

    override suspend fun fetchWritingPost(
        apiParam: MemberApiParam,
        noteId: Long,
        fetchCount: Int,
        tags: List<String>
    ): Result<List<WritingPost>> = withContext(ioDispatcher) {
        // 從Remote取得
        val remoteResult = remoteSource.fetchWritingPost(
            apiParam = apiParam,
            noteId = noteId,
            fetchCount = fetchCount,
            tags = tags
        )
        // The if/else is the block's value, so each branch must return Result<List<WritingPost>>.
        if (remoteResult.isSuccess) {
            val writingPostResult = remoteResult.getOrThrow()
            // On success the caller gets whatever saveWritingPost returns, not remoteResult
            // itself.
            localSource.saveWritingPost(noteId, writingPostResult)
        } else {
            // 遠端失敗時改讀本地資料
            localSource.fetchWritingPost(
                apiParam = apiParam,
                noteId = noteId,
                fetchCount = fetchCount,
                tags = tags
            )
        }
    }

    private fun getTargetUrl(accessToken: String): String {
        // serverUrl is joined with no separator, so it must end with "/". The token is inserted
        // without URL encoding, and redirect is left empty.
        return "${serverUrl}datasite/Ashx/AccessTokenLogin/AccessTokenLogin.ashx?action=login&accesstoken=${accessToken}&redirect="
    }
}
