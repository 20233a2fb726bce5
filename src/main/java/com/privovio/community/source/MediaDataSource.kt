/*
 * Resolves a media id to a String Result, passed to a suspend callback.
 */
package com.privovio.community.source

import com.privovio.android_backend.request.MemberApiParam

interface MediaDataSource {
    suspend fun getMediaUrl(apiParam: MemberApiParam, mediaId: Long, block: suspend (Result<String>) -> Unit)
}
