package com.privovio.community.model.livestream

import com.privovio.android_backend.request.MemberApiParam
import com.privovio.community.variable.livestream.LiveStreamPost

/**
 * Implementations pass the list to block instead of returning it.
 */
interface LiveStreamRepository {
    /**
     * 取得直播串流列表使用
     *
     * @param apiParam api所需資料
     * @param skipCount 跳過數量
     * @param fetchCount 取得數量
     * @param chargeType 是否為付費內容（0=全部, 1=我賣的, 2=我買的 ）
     */
    suspend fun getLiveStreamList(
        apiParam: MemberApiParam,
        skipCount: Int,
        fetchCount: Int,
        chargeType: Int,
        block: suspend (Result<List<LiveStreamPost>>) -> Unit
    )
}
