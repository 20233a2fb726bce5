/*
 * Suspending contract for four community calls: listing a channel's managers, reporting an
 * article, deleting an article and checking whether the member has joined a club. Each call takes
 * the member's request credentials and returns a Result, so callers read failures from the Result
 * instead of catching them.
 */
package com.privovio.community.source.remote.service.ocean

import com.privovio.android_backend.request.MemberApiParam
import com.privovio.community.source.remote.service.ocean.api.checkHasJoinedClub.HasJoinedClubComplete
import com.privovio.community.source.remote.service.ocean.api.deletearticle.DeleteArticleComplete
import com.privovio.community.source.remote.service.ocean.api.getmanagerlist.GetManagerList
import com.privovio.community.source.remote.service.ocean.api.impeacharticle.ImpeachArticleComplete
import com.privovio.community.variable.forum.ImpeachReason

interface OceanDataSource {
    suspend fun getManagerList(
        apiParam: MemberApiParam,
        needInfo: Int,
        channelId: Long
    ): Result<GetManagerList>

    /**
     * The reason value is passed through to the request body builder of the implementation.
     */
    suspend fun impeachArticle(
        apiParam: MemberApiParam,
        articleId: Long,
        reason: ImpeachReason
    ): Result<ImpeachArticleComplete>

    suspend fun deleteArticle(
        apiParam: MemberApiParam,
        articleId: Long,
    ): Result<DeleteArticleComplete>

    /**
     * The implementation serves this through OceanService.isJoinClub.
     */
    suspend fun hasJoinClub(
        apiParam: MemberApiParam,
        channelId: Long,
    ): Result<HasJoinedClubComplete>
}
