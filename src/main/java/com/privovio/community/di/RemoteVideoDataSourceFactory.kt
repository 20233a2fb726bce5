/*
 * Koin definition that creates RemoteVideoDataSource from the mobile service registered under the
 * media qualifier, ignoring definition parameters.
 */
package com.privovio.community.di

import com.privovio.community.source.remote.RemoteVideoDataSource
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal val RemoteVideoDataSourceFactory = { it: Scope, _: DefinitionParameters ->
    RemoteVideoDataSource(
        mobileServiceMedia = it.get(
            qualifier = COMMUNITY_MOBILE_SERVICE_MEDIA_NAME
        )
    )
}
