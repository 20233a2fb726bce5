/*
 * Koin definition that builds PostDetailProRepository from whatever remote data source Koin
 * resolves by type, without a qualifier.
 */
package com.privovio.community.di

import com.privovio.community.model.postdetail.PostDetailProRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal val PostDetailProRepositoryFactory = { it: Scope, _: DefinitionParameters ->
    PostDetailProRepository(
        remoteDataSource = it.get()
    )
}
