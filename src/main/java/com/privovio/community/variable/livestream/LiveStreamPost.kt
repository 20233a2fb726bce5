/*
 * Live stream post model, mapped from a LiveStreamInfo response by its Builder.
 */
package com.privovio.community.variable.livestream

import com.privovio.community.source.remote.response.mobileservice.LiveStreamInfo

/**
 * 直播貼文
 */
data class LiveStreamPost(
    val roomId: Int,
    val title: String,
    val imageUrl: String?,
    val startTime: Long,
    val isLive: Boolean
) {
    class Builder {
        /**
         * Null when the room id or the title is missing.
         */
        fun build(info: LiveStreamInfo?): LiveStreamPost? {
            val roomId = info?.roomId ?: return null
            val title = info.title ?: return null
            // A null info also returns null. A missing start time becomes 0L, and a missing live
            // flag becomes false, so the post is treated as not live.
            return LiveStreamPost(roomId, title, info.imageUrl, info.startTime ?: 0L, info.isLive ?: false)
        }
    }
}
