/*
 * Koin definition that assembles RemoteOceanMobileDataSource from the Android context, the photo
 * path DAO of the shared CommunityDatabase, and an unqualified ocean mobile service.
 */
package com.privovio.community.di

import com.privovio.community.source.local.db.CommunityDatabase
import com.privovio.community.source.remote.service.mobile.ocean.RemoteOceanMobileDataSource
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal val RemoteOceanMobileDataSourceFactory = { it: Scope, _: DefinitionParameters ->
    RemoteOceanMobileDataSource(
        context = it.androidContext(),
        photoPathDao = it.get<CommunityDatabase>().pathDao(),
        mobileServiceOcean = it.get()
    )
}
