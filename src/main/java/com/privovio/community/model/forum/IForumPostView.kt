package com.privovio.community.model.forum

import android.view.View
import com.privovio.community.variable.forum.post.ForumPost

/**
 * 社團 ForumPost Action
 */
interface IForumPostView {

    /**
     * 點擊詳細
     * @param post ForumPost
     * @param view View
     */
    fun clickDetail(post: ForumPost, view: View?)

    /**
     * 點擊分享
     * @param post ForumPost
     */
    fun sharePost(post: ForumPost)

    /**
     * 點擊去聊天室
     * @param post ForumPost
     * @param view View
     */
    fun clickToDiscuss(post: ForumPost, view: View?)

    /**
     * 點擊圖片
     */
    fun clickPhoto(imageUrl: String?, imageView: View?)

    /**
     * 喜歡發文
     */
    fun likePost(post: ForumPost)

    /**
     * Takes no View, unlike clickDetail and clickToDiscuss; only the post identifies the target.
     */
    fun clickMoreAction(post: ForumPost)

    /**
     * Receives the whole post, matching ForumRepository.expandForumPost, which also takes a
     * ForumPost.
     */
    fun clickExpand(post: ForumPost)
}
