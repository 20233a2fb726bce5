/*
 * Declares the Koin modules that wire the community feature: parser, settings, database, local and
 * remote data sources, repositories and view models. Definitions resolve one another at injection
 * time: repositories pull in their data sources, and view models pull in repositories and the
 * qualified settings. All of these modules must therefore be loaded into the same Koin container.
 * Public qualifiers let hosts ask for a particular view model or repository. Private qualifiers
 * keep the local data-source bindings apart from the remote ones of the same interface.
 */
package com.privovio.community.di

import com.google.gson.Gson
import com.privovio.community.model.forum.ForumPageBuilder
import com.privovio.community.model.forum.ForumProRepository
import com.privovio.community.model.forum.ForumRepository
import com.privovio.community.model.livestream.LiveStreamProRepository
import com.privovio.community.model.livestream.LiveStreamRepository
import com.privovio.community.model.livestream.detail.chat.PhotoUploadHelper
import com.privovio.community.model.newpost.NewPostProRepository
import com.privovio.community.model.newpost.NewPostRepository
import com.privovio.community.model.postdetail.PostDetailRepository
import com.privovio.community.model.video.VideoProRepository
import com.privovio.community.model.video.VideoRepository
import com.privovio.community.model.writing.WritingProRepository
import com.privovio.community.model.writing.WritingRepository
import com.privovio.community.page.course.CourseViewModel
import com.privovio.community.page.forum.ForumViewModel
import com.privovio.community.page.main.CommunityMainViewModel
import com.privovio.community.page.newpost.NewPostViewModel
import com.privovio.community.page.photo.PhotoViewModel
import com.privovio.community.page.postdetail.PostDetailViewModel
import com.privovio.community.page.writing.WritingViewModel
import com.privovio.community.source.ForumDataSource
import com.privovio.community.source.LabelStockDataSource
import com.privovio.community.source.MediaDataSource
import com.privovio.community.source.MediaMobileService
import com.privovio.community.source.VideoDataSource
import com.privovio.community.source.WritingDataSource
import com.privovio.community.source.local.db.CommunityDatabase
import com.privovio.community.source.local.forum.ForumLocalDataSource
import com.privovio.community.source.local.video.VideoLocalDataSource
import com.privovio.community.source.local.writing.WritingLocalDataSource
import com.privovio.community.source.remote.service.mobile.common.CommonMobileDataSource
import com.privovio.community.source.remote.service.mobile.ocean.OceanDataSourceV0
import com.privovio.community.source.remote.service.ocean.OceanDataSource
import com.privovio.community.source.remote.service.talk.TalkDataSource
import com.privovio.community.utils.CommunitySharedPreferences
import com.privovio.community.utils.CommunitySharedPreferencesImpl
import com.privovio.community.utils.camara.CameraManager
import com.privovio.community.variable.User
import com.privovio.community.variable.forum.post.ForumPost
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.qualifier.named
import org.koin.dsl.bind
import org.koin.dsl.module

/**
 * Qualifier for the one Gson instance in communityParserModule; that instance can be reached only
 * with this qualifier.
 */
val COMMUNITY_GSON_NAME = named("community_gson")
/**
 * The settings single is registered under this qualifier, so every lookup of the settings in these
 * modules must pass it.
 */
val COMMUNITY_SHARED_PREFERENCES_NAME = named("community_shared_preferences")
val COMMUNITY_VIDEO_REPOSITORY = named("community_video_repository")
/**
 * View model qualifiers must match the qualifier the host passes when it requests the view model.
 * Without the qualifier, Koin does not find these definitions.
 */
val COMMUNITY_MAIN_VIEWMODEL = named("community_main_viewmodel")
val COMMUNITY_FORUM_VIEWMODEL = named("community_forum_viewmodel")
val COMMUNITY_POST_DETAIL_VIEWMODEL = named("community_post_detail_viewmodel")
val COMMUNITY_PHOTO_VIEWMODEL = named("community_photo_viewmodel")
val COMMUNITY_VIDEO_VIEWMODEL = named("community_video_viewmodel")
/**
 * Local video and writing sources live under these private qualifiers. An unqualified get() of
 * VideoDataSource or WritingDataSource therefore resolves to the remote factory of that interface.
 */
private val COMMUNITY_VIDEO_LOCAL_NAME = named("community_video_local")
private val COMMUNITY_WRITING_LOCAL_NAME = named("community_writing_local")

/**
 * Base address passed to WritingProRepository as serverUrl.
 */
private const val COMMUNITY_SERVER_URL = "https://www.service.example/"

/**
 * The signed-in user, read from the settings each time one is asked for.
 */
val communityBaseModule = module {
    factory { User.Builder().build(get(COMMUNITY_SHARED_PREFERENCES_NAME)) }
    // CameraManager needs the provider authority stored in the settings, which it reads through
    // the qualified settings binding. It is rebuilt on every request.
    factory {
        CameraManager(androidContext(), get<CommunitySharedPreferences>(COMMUNITY_SHARED_PREFERENCES_NAME).providerAuthority)
    }
}

val communityParserModule = module {
    // A single, so every injection of the qualified Gson shares one instance.
    single(COMMUNITY_GSON_NAME) { Gson() }
}

val communityHelperModule = module {
    // One settings object is shared. bind also registers it as CommunitySharedPreferences, which
    // lets get<CommunitySharedPreferences>(qualifier) find it.
    single(COMMUNITY_SHARED_PREFERENCES_NAME) { CommunitySharedPreferencesImpl(androidContext()) } bind
        CommunitySharedPreferences::class
}

val communityDatabaseModule = module {
    // One database instance per container. Each DAO factory below asks it for a DAO on every
    // injection.
    single { CommunityDatabase(androidContext()) }
    factory { get<CommunityDatabase>().tagHistoryDao() }
    factory { get<CommunityDatabase>().writingDao() }
    factory { get<CommunityDatabase>().pathDao() }
}

val communityLocalDataSourceModule = module {
    // ForumDataSource has only this unqualified binding, so every request for it gets the same
    // local instance.
    single<ForumDataSource> { ForumLocalDataSource() }
    single<VideoDataSource>(COMMUNITY_VIDEO_LOCAL_NAME) { VideoLocalDataSource() }
    // Takes the writingDao supplied by the database module's factory.
    single<WritingDataSource>(COMMUNITY_WRITING_LOCAL_NAME) { WritingLocalDataSource(writingDao = get()) }
    factory { PhotoUploadHelper(androidContext(), get()) }
}

val communityRemoteDataSourceModule = module {
    // Every remote binding is a factory built from a definition value, so each injection gets a
    // new instance.
    factory<OceanDataSourceV0>(definition = RemoteOceanMobileDataSourceFactory)
    factory<OceanDataSource>(definition = RemoteOceanDataSourceFactory)
    factory<CommonMobileDataSource>(definition = RemoteCommonMobileDataSourceFactory)
    factory<WritingDataSource>(definition = RemoteWritingDataSourceFactory)
    factory<VideoDataSource>(definition = RemoteVideoDataSourceFactory)
    factory<MediaDataSource>(definition = RemoteMediaPlaySourceFactory)
    factory<MediaMobileService>(definition = MediaMobileServiceImplFactory)
    factory<LabelStockDataSource>(definition = RemoteLabelStockDataSourceFactory)
    factory { TalkDataSource(get()) }
}

val communityRepositoryModule = module {
    // localDataSource resolves to the single local ForumDataSource. The other sources are resolved
    // by the constructor's parameter types.
    factory<ForumRepository> {
        ForumProRepository(
            pageBuilder = ForumPageBuilder(),
            oceanDataSource = get(),
            remoteDataSource = get(),
            localDataSource = get()
        )
    }
    factory<PostDetailRepository>(definition = PostDetailProRepositoryFactory)
    factory<NewPostRepository> { NewPostProRepository(newPostDataSource = get(), tagHistoryDao = get()) }
    // Registered under a qualifier, so callers must request it with COMMUNITY_VIDEO_REPOSITORY.
    // The local source comes from the private qualified binding, and the unqualified get() for the
    // remote source reaches the remote factory.
    factory<VideoRepository>(COMMUNITY_VIDEO_REPOSITORY) {
        VideoProRepository(localDataSource = get(COMMUNITY_VIDEO_LOCAL_NAME), remoteDataSource = get())
    }
    // localSource is fetched with the private qualifier. Without that qualifier, a
    // WritingDataSource lookup would return the remote factory instead.
    factory<WritingRepository> {
        WritingProRepository(
            serverUrl = COMMUNITY_SERVER_URL,
            commonService = get(),
            remoteSource = get(),
            localSource = get(COMMUNITY_WRITING_LOCAL_NAME)
        )
    }
    factory<LiveStreamRepository> { LiveStreamProRepository(mediaService = get()) }
}

val communityViewModelModule = module {
    // imageResources is not in the graph, so the caller must supply it as a parameter when
    // requesting this qualified view model.
    viewModel(COMMUNITY_MAIN_VIEWMODEL) { (imageResources: Int) ->
        CommunityMainViewModel(get(), imageResources, get(COMMUNITY_SHARED_PREFERENCES_NAME), get())
    }
    viewModel(COMMUNITY_FORUM_VIEWMODEL) { ForumViewModel(get(), get(COMMUNITY_SHARED_PREFERENCES_NAME), get()) }
    // The post is a caller-supplied parameter and may be null.
    viewModel(COMMUNITY_POST_DETAIL_VIEWMODEL) { (post: ForumPost?) -> PostDetailViewModel(get(), get(), post) }
    // Builds its own ForumProRepository with a new ForumLocalDataSource instead of resolving the
    // ForumRepository binding. It therefore does not use the single ForumDataSource registered
    // above.
    viewModel(COMMUNITY_PHOTO_VIEWMODEL) {
        PhotoViewModel(
            get(),
            ForumProRepository(ForumPageBuilder(), get(), get(), ForumLocalDataSource()),
            get(COMMUNITY_SHARED_PREFERENCES_NAME)
        )
    }
    viewModel(COMMUNITY_VIDEO_VIEWMODEL, definition = videoViewModelDefinition)
    // These view models are requested by type alone, and each one receives the settings through
    // the settings qualifier.
    viewModel { CourseViewModel(get(COMMUNITY_SHARED_PREFERENCES_NAME)) }
    viewModel { NewPostViewModel(get(), get(), get(COMMUNITY_SHARED_PREFERENCES_NAME), get()) }
    viewModel { WritingViewModel(get(COMMUNITY_SHARED_PREFERENCES_NAME), get()) }
}
