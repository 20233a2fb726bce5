/*
 * Defines the contract for sending a new post and recording a stock tag in history. Each method
 * reports its outcome through a suspend callback that takes a Result, not through a return value.
 */
package com.privovio.community.model.newpost

import com.privovio.android_backend.request.MemberApiParam
import com.privovio.community.source.remote.response.mobileservice.NewPostComplete
import com.privovio.community.variable.forum.post.head.StockTag
import com.privovio.community.variable.newpost.NewPostNormal

interface NewPostRepository {
    suspend fun newPost(
        apiParam: MemberApiParam,
        data: NewPostNormal,
        block: suspend (Result<NewPostComplete>) -> Unit
    )

    suspend fun saveTagHistory(
        stockTag: StockTag,
        timeMillis: Long,
        block: suspend (Result<StockTag>) -> Unit
    )
}
