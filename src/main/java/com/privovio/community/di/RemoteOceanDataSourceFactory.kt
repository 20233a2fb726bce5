/*
 * Koin definition that creates RemoteOceanDataSource from the unqualified ocean service binding,
 * ignoring definition parameters.
 */
package com.privovio.community.di

import com.privovio.community.source.remote.service.ocean.RemoteOceanDataSource
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal val RemoteOceanDataSourceFactory = { it: Scope, _: DefinitionParameters ->
    RemoteOceanDataSource(oceanService = it.get())
}
