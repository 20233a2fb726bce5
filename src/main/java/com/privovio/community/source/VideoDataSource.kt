/*
 * Declares paged video access. fetchVideoList reads a window set by skipCount and fetchCount, and
 * saveVideoPost takes posts with a skipCount. Both answer with a VideoPost list through a suspend
 * callback.
 */
package com.privovio.community.source

import com.privovio.android_backend.request.MemberApiParam
import com.privovio.community.variable.video.VideoPost

interface VideoDataSource {
    /**
     * 獲取影片列表
     */
    suspend fun fetchVideoList(
        apiParam: MemberApiParam,
        skipCount: Int,
        fetchCount: Int,
        chargeType: Int,
        block: suspend (Result<List<VideoPost>>) -> Unit
    )

    suspend fun saveVideoPost(
        skipCount: Int,
        posts: List<VideoPost>,
        block: suspend (Result<List<VideoPost>>) -> Unit,
    )
}
