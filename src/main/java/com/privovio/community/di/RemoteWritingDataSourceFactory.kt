/*
 * Koin definition that builds RemoteWritingDataSource, resolving its notes service under the notes
 * qualifier rather than by type.
 */
package com.privovio.community.di

import com.privovio.community.source.remote.service.notes.RemoteWritingDataSource
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal val RemoteWritingDataSourceFactory = { it: Scope, _: DefinitionParameters ->
    RemoteWritingDataSource(
        notesService = it.get(qualifier = COMMUNITY_NOTES_SERVICE_NAME)
    )
}
