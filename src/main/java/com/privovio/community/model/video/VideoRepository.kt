package com.privovio.community.model.video

import com.privovio.android_backend.request.MemberApiParam
import com.privovio.community.variable.video.VideoPost
import kotlin.Result

/**
 * The list, or its failure, is handed to block as a Result instead of being returned.
 */
internal interface VideoRepository {

    /**
     * 使用 [MemberApiParam] 獲取影片列表
     * @param apiParam 用於查詢影片訂閱狀態
     * @param skipCount 滑動至特定行
     * @param fetchCount 資料量
     * @param chargeType 小幫手：[VideoApiConst.PRO]
     * @param block 獲取影片結果
     */
    suspend fun fetchVideoList(
        apiParam: MemberApiParam,
        skipCount: Int,
        fetchCount: Int,
        chargeType: Int,
        block: suspend (Result<List<VideoPost>>) -> Unit
    )
}
