/*
 * Koin definition that builds RemoteLabelStockDataSource, injecting the service registered under
 * the real-time after-market qualifier as realTimeAfterMarket.
 */
package com.privovio.community.di

import com.privovio.community.source.remote.RemoteLabelStockDataSource
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal val RemoteLabelStockDataSourceFactory = { it: Scope, _: DefinitionParameters ->
    RemoteLabelStockDataSource(
        realTimeAfterMarket = it.get(
            qualifier = COMMUNITY_MOBILE_SERVICE_REALTIME_AFTER_MARKET_NAME
        )
    )
}
