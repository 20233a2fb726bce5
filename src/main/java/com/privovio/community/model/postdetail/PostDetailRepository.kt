package com.privovio.community.model.postdetail

import com.privovio.android_backend.request.MemberApiParam
import com.privovio.community.variable.User
import com.privovio.community.variable.forum.post.ForumPost
import com.privovio.community.variable.forum.post.head.Author
import com.privovio.community.variable.postdetail.PostDetail
import com.privovio.community.variable.postdetail.Reply
import java.util.Calendar

/**
 * Every call reports its outcome by passing a Result<PostDetail> to block instead of returning it,
 * so callers handle failure inside block.
 */
internal interface PostDetailRepository {

    /**
     * 獲取貼文詳細資訊
     * @param apiParam 用於辨識現在的使用者
     * @param post 原始貼文
     * @param block 獲取結果
     */
    suspend fun fetchDetail(
        apiParam: MemberApiParam,
        post: ForumPost,
        block: suspend (Result<PostDetail>) -> Unit
    )

    /**
     * 主動引爆貼文
     * @param post 原始貼文[ForumPost]
     * @param block 回覆結果
     */
    suspend fun expandPost(
        post: ForumPost,
        block: suspend (Result<PostDetail>) -> Unit
    )

    /**
     * 點讚貼文
     */
    suspend fun likePost(
        apiParam: MemberApiParam,
        post: ForumPost,
        block: suspend (Result<PostDetail>) -> Unit
    )

    /**
     * 點讚回覆
     */
    suspend fun likeReply(
        apiParam: MemberApiParam,
        reply: Reply,
        block: suspend (Result<PostDetail>) -> Unit
    )

    /**
     * 回覆貼文
     * @param user 用於辨識現在的使用者
     * @param post 原始貼文[ForumPost]
     * @param text 回覆內容
     * @param time 回覆時間
     * @param block 回覆結果
     */
    suspend fun replyPost(
        user: User,
        post: ForumPost,
        text: String,
        time: Calendar,
        block: suspend (Result<PostDetail>) -> Unit
    )

    /**
     * Not a suspend function, so it can be called from teardown code that runs outside a
     * coroutine.
     */
    fun onCleared()

    /**
     * As with the other calls, the refreshed PostDetail arrives through block.
     */
    suspend fun updateUserRank(
        owner: Author,
        supervisors: List<Author>,
        block: suspend (Result<PostDetail>) -> Unit
    )
}
