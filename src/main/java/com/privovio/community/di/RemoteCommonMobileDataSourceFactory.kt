/*
 * Koin definition that creates RemoteCommonMobileDataSource with its service resolved by type
 * alone, so exactly one matching unqualified binding must exist.
 */
package com.privovio.community.di

import com.privovio.community.source.remote.service.mobile.common.RemoteCommonMobileDataSource
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal val RemoteCommonMobileDataSourceFactory = { it: Scope, _: DefinitionParameters ->
    RemoteCommonMobileDataSource(
        service = it.get()
    )
}
