/*
 * Adapts the remote post source and the local tag-history DAO to the NewPostRepository contract,
 * running both on the injected dispatcher. A new post goes straight to the data source along with
 * the caller's callback. Saving a tag copies the tag's key, name, bull/bear value and the given
 * time into a history row and inserts it. The outcome goes back through the callback as success
 * carrying the original tag, or as a database failure.
 */
package com.privovio.community.model.newpost

import com.privovio.android_backend.request.MemberApiParam
import com.privovio.community.source.CommunityError
import com.privovio.community.source.local.labelstock.StockTagHistory
import com.privovio.community.source.local.labelstock.TagHistoryDao
import com.privovio.community.source.remote.response.mobileservice.NewPostComplete
import com.privovio.community.source.remote.service.mobile.ocean.OceanDataSourceV0
import com.privovio.community.variable.forum.post.head.StockTag
import com.privovio.community.variable.newpost.NewPostNormal
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class NewPostProRepository(
    private val newPostDataSource: OceanDataSourceV0,
    private val tagHistoryDao: TagHistoryDao,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : NewPostRepository {

    override suspend fun newPost(
        apiParam: MemberApiParam,
        data: NewPostNormal,
        block: suspend (Result<NewPostComplete>) -> Unit
    ) = withContext(ioDispatcher) {
        newPostDataSource.newPost(apiParam, data, block)
    }

    override suspend fun saveTagHistory(
        stockTag: StockTag,
        timeMillis: Long,
        block: suspend (Result<StockTag>) -> Unit
    ) = withContext(ioDispatcher) {
        val stockTagHistory = StockTagHistory(
            stockKey = stockTag.stockKey,
            stockName = stockTag.stockName,
            bullBear = stockTag.bullBear.value,
            timeMillis = timeMillis
        )
        // A negative row id means the insert failed
        val result = tagHistoryDao.insert(stockTagHistory)
        // A row id of zero still counts as success, and only negative ids take the failure branch.
        if (result >= 0) {
            // The callback is called inside withContext, so it runs on ioDispatcher and not on the
            // caller's dispatcher.
            block(Result.success(stockTag))
        } else {
            // The failure is passed to the callback and not thrown, so callers must check the
            // Result.
            block(
                Result.failure(
                    CommunityError(
                        code = CommunityError.Code.DB_FAILED,
                        api = CommunityError.API.SAVE_LABEL_STOCK,
                        exception = RuntimeException("Save label stock failed")
                    )
                )
            )
        }
    }
}
