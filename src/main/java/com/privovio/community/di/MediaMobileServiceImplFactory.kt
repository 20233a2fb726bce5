/*
 * Koin definition that builds MediaMobileServiceImpl from the service registered under the media
 * qualifier, ignoring any definition parameters.
 */
package com.privovio.community.di

import com.privovio.community.source.remote.MediaMobileServiceImpl
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal val MediaMobileServiceImplFactory = { it: Scope, _: DefinitionParameters ->
    MediaMobileServiceImpl(
        service = it.get(
            qualifier = COMMUNITY_MOBILE_SERVICE_MEDIA_NAME
        )
    )
}
