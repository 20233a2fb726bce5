/*
 * Video post model, mapped from a VideoInfo response by its Builder.
 */
package com.privovio.community.variable.video

import com.privovio.community.source.remote.response.mobileservice.VideoInfo

/**
 * 影音貼文
 */
data class VideoPost(
    val id: Long,
    val title: String,
    val thumbnailUrl: String?,
    val isFree: Boolean,
    val hasAuth: Boolean
) {
    class Builder {
        fun build(info: VideoInfo?): VideoPost? {
            // Returns null for a null info, media id or title; a missing isFree or hasAuth
            // defaults to false.
            val id = info?.mediaId ?: return null
            val title = info.title ?: return null
            return VideoPost(id, title, info.imageUrl, info.isFree ?: false, info.hasAuth ?: false)
        }
    }
}
