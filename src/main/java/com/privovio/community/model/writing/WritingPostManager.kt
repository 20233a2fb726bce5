/*
 * Holds the merged list between calls, and each call returns the new merged list.
 */
package com.privovio.community.model.writing

import com.privovio.community.variable.writing.WritingPost

/**
 * 寫手文章列表：依文章編號去重，新到舊排列
 */
class WritingPostManager {

    private var posts: List<WritingPost> = emptyList()

    fun initMergePosts(posts: List<WritingPost>): List<WritingPost> {
        this.posts = emptyList()
        return mergePosts(posts)
    }

    fun mergePosts(posts: List<WritingPost>): List<WritingPost> {
        // New posts come first, so distinctBy keeps them over older copies with the same id. The
        // result is then sorted newest first by createTime.
        this.posts = (posts + this.posts).distinctBy { it.id }.sortedByDescending { it.createTime.timeInMillis }
        return this.posts
    }
}
