package com.privovio.community.model.writing

import com.privovio.android_backend.request.MemberApiParam
import com.privovio.community.variable.writing.WritingPost

/**
 * Both calls report errors through Result instead of throwing, so callers check success before
 * using the value.
 */
interface WritingRepository {
    /**
     * 取得寫作
     *
     * @param apiParam 授權資訊
     * @param noteId 需要的看板 id
     * @param fetchCount 一次取的數量
     */
    suspend fun fetchWritingPost(
        apiParam: MemberApiParam,
        noteId: Long,
        fetchCount: Int,
        tags: List<String>
    ): Result<List<WritingPost>>

    /**
     * 取得進入Web看寫作的Url
     * @param apiParam 授權資訊
     */
    suspend fun getAccessTokenToLookWriting(
        apiParam: MemberApiParam
    ): Result<String>
}
