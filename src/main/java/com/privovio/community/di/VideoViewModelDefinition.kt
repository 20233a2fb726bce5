/*
 * Defines a Koin definition lambda that builds VideoViewModel from the named video repository and
 * shared preferences bindings; its parameters are not read.
 */
package com.privovio.community.di

import com.privovio.community.page.video.VideoViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

val videoViewModelDefinition: Scope.(DefinitionParameters) -> VideoViewModel = {
    VideoViewModel(
        videoRepository = get(COMMUNITY_VIDEO_REPOSITORY),
        communitySharedPreferences = get(COMMUNITY_SHARED_PREFERENCES_NAME)
    )
}
