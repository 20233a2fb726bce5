/*
 * Declares the popular-stock lookup as a Flow, so one call may deliver several lists;
 * excludeCondition holds stock keys to leave out.
 */
package com.privovio.cunstomgroup.model.search.popular.usecase

import com.privovio.android_backend.request.ApiParam
import com.privovio.android_backend.service.mobileocean.api.getpopularstocks.responsebody.PopularStock
import kotlinx.coroutines.flow.Flow

interface PopularSearchUseCase {

    fun getPopularStock(
        apiParam: ApiParam,
        count: Int = 6,
        marketType: Int = 0,
        excludeCondition: Set<String> = emptySet()
    ): Flow<List<PopularStock>>
}
