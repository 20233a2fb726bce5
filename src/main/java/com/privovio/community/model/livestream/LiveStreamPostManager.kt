/*
 * Holds the merged posts between calls and reports each merge through the callback, always as a
 * success.
 */
package com.privovio.community.model.livestream

import com.privovio.community.variable.livestream.LiveStreamPost

/**
 * 直播列表：依房間編號去重，保留載入順序
 */
class LiveStreamPostManager {

    private var posts: List<LiveStreamPost> = emptyList()

    suspend fun initMergeList(posts: List<LiveStreamPost>, block: suspend (Result<List<LiveStreamPost>>) -> Unit) {
        this.posts = emptyList()
        mergeList(posts, block)
    }

    suspend fun mergeList(posts: List<LiveStreamPost>, block: suspend (Result<List<LiveStreamPost>>) -> Unit) {
        // New posts go after the kept ones, and distinctBy keeps the first post per roomId, so an
        // existing post wins. For example, [A, B] plus [B', C] gives [A, B, C].
        this.posts = (this.posts + posts).distinctBy { it.roomId }
        block(Result.success(this.posts))
    }
}
