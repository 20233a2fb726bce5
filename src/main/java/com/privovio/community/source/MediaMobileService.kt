/*
 * Declares a paged live-stream query. skipCount and fetchCount pick the window, chargeType is
 * passed with them, and the list arrives through a suspend callback.
 */
package com.privovio.community.source

import com.privovio.android_backend.request.MemberApiParam
import com.privovio.community.source.remote.response.mobileservice.LiveStreamInfo

interface MediaMobileService {

    suspend fun getLiveStreamList(
        apiParam: MemberApiParam,
        skipCount: Int,
        fetchCount: Int,
        chargeType: Int,
        block: suspend (Result<List<LiveStreamInfo>>) -> Unit,
    )
}
