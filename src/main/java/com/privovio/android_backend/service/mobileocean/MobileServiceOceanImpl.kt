/*
 * Lets guests and members share one popular-stocks call. It picks the credentials from the
 * ApiParam subtype, runs the request on ioDispatcher and checks the reply with bodyOrThrow inside
 * runCatching.
 */
package com.privovio.android_backend.service.mobileocean

import com.privovio.android_backend.exception.bodyOrThrow
import com.privovio.android_backend.request.ApiParam
import com.privovio.android_backend.request.GuestApiParam
import com.privovio.android_backend.request.MemberApiParam
import com.privovio.android_backend.service.mobileocean.api.getpopularstocks.requestbody.GetPopularStocksParam
import com.privovio.android_backend.service.mobileocean.api.getpopularstocks.responsebody.PopularStockCollection
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MobileServiceOceanImpl(
    private val service: MobileServiceOcean,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) {

    suspend fun getPopularStocks(
        apiParam: ApiParam,
        getPopularStocksParam: GetPopularStocksParam
    ): Result<PopularStockCollection> = withContext(ioDispatcher) {
        runCatching {
            // Guests send an empty Guid and AuthToken. This when has no else, so it compiles only
            // while these two subtypes cover ApiParam; a new subtype has to be handled here and in
            // appId below.
            val (guid, authToken) = when (apiParam) {
                is GuestApiParam -> "" to ""
                is MemberApiParam -> apiParam.guid to apiParam.authToken
            }
            service.getPopularStocks(
                appId = apiParam.appId,
                guid = guid,
                authToken = authToken,
                count = getPopularStocksParam.count,
                marketType = getPopularStocksParam.marketType
            ).bodyOrThrow()
        }
    }

    /**
     * Reads appId from whichever of the two subtypes was passed, using the same match with no else
     * branch.
     */
    private val ApiParam.appId: Int
        get() = when (this) {
            is GuestApiParam -> appId
            is MemberApiParam -> appId
        }
}
