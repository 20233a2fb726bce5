/*
 * Koin definition that builds RemoteMediaPlaySource from the media-qualified mobile service, the
 * same qualifier used by the media service and video factories.
 */
package com.privovio.community.di

import com.privovio.community.source.remote.RemoteMediaPlaySource
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal val RemoteMediaPlaySourceFactory = { it: Scope, _: DefinitionParameters ->
    RemoteMediaPlaySource(
        mobileServiceMedia = it.get(
            qualifier = COMMUNITY_MOBILE_SERVICE_MEDIA_NAME
        )
    )
}
