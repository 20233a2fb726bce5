/*
 * Contract for article operations on the mobile service: loading one post's detail, paging a forum
 * board from a base article id, toggling a like, publishing a new post and replying to an article
 * by id. Every method takes the member's API parameters first.
 */
package com.privovio.community.source.remote.service.mobile.ocean

import com.privovio.android_backend.request.MemberApiParam
import com.privovio.community.source.remote.response.mobileservice.CompleteArticle
import com.privovio.community.source.remote.response.mobileservice.LikeArticleComplete
import com.privovio.community.source.remote.response.mobileservice.NewPostComplete
import com.privovio.community.source.remote.response.mobileservice.ReplyComplete
import com.privovio.community.source.remote.response.mobileservice.SingleArticle
import com.privovio.community.variable.newpost.NewPostNormal

/**
 * Each of the five methods returns Unit and hands its outcome to a suspend block as a Result.
 * Callers therefore handle success and failure inside that block rather than through a return
 * value.
 */
interface OceanDataSourceV0 {

    /**
     * 取得文章詳細
     */
    suspend fun fetchDetail(
        apiParam: MemberApiParam,
        id: Long,
        block: suspend (Result<SingleArticle>) -> Unit
    )

    /**
     * 取得主看板文章，包含熱門文/精華文
     */
    suspend fun getForumPage(
        apiParam: MemberApiParam,
        channelId: Long,
        baseArticleId: Long,
        fetchCount: Int,
        block: suspend (Result<CompleteArticle>) -> Unit
    )

    /**
     * 按讚或取消讚
     */
    suspend fun likeArticle(
        apiParam: MemberApiParam,
        id: Long,
        block: suspend (Result<LikeArticleComplete>) -> Unit
    )

    /**
     * 發表新文章
     */
    suspend fun newPost(
        apiParam: MemberApiParam,
        data: NewPostNormal,
        block: suspend (Result<NewPostComplete>) -> Unit
    )

    /**
     * 回覆主文章/回覆留言
     */
    suspend fun replyArticle(
        apiParam: MemberApiParam,
        id: Long,
        text: String,
        block: suspend (Result<ReplyComplete>) -> Unit
    )

}
