/*
 * Declares a Koin module that assembles StickerUseCase from the community database's two sticker
 * DAOs, the talk data source and the named shared preferences binding.
 */
package com.privovio.community.di

import com.privovio.community.model.sticker.StickerUseCase
import com.privovio.community.source.local.db.CommunityDatabase
import com.privovio.community.source.remote.service.talk.TalkDataSource
import org.koin.dsl.module

val useCaseModule = module {

    // A factory builds a new instance on every lookup, not a singleton.
    factory {
        StickerUseCase(
            stickerDao = get<CommunityDatabase>().stickerDao(),
            stickerLocalDao = get<CommunityDatabase>().stickerLocalDao(),
            talkDataSource = get<TalkDataSource>(),
            communitySharedPreferences = get(COMMUNITY_SHARED_PREFERENCES_NAME)
        )
    }
}
