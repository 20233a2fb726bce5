/*
 * Declares post-detail operations on a ForumPost or a Reply, each reporting through a suspend
 * callback. Fetching detail yields a PostDetail, replying yields a ReplyComplete, and both like
 * calls yield a Boolean Result.
 */
package com.privovio.community.source

import com.privovio.android_backend.request.MemberApiParam
import com.privovio.community.source.remote.response.mobileservice.ReplyComplete
import com.privovio.community.variable.forum.post.ForumPost
import com.privovio.community.variable.postdetail.PostDetail
import com.privovio.community.variable.postdetail.Reply

interface PostDetailDataSource {
    suspend fun fetchDetail(
        apiParam: MemberApiParam,
        post: ForumPost,
        block: suspend (Result<PostDetail>) -> Unit
    )

    suspend fun replyPost(
        apiParam: MemberApiParam,
        post: ForumPost,
        text: String,
        block: suspend (Result<ReplyComplete>) -> Unit
    )

    /**
     * Unlike ForumDataSource.likePost, this takes no add or remove flag and answers with a
     * Boolean, not a page.
     */
    suspend fun likePost(
        apiParam: MemberApiParam,
        post: ForumPost,
        block: suspend (Result<Boolean>) -> Unit
    )

    suspend fun likeReply(
        apiParam: MemberApiParam,
        reply: Reply,
        block: suspend (Result<Boolean>) -> Unit
    )
}
