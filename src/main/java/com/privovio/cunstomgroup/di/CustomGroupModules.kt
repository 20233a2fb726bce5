/*
 * Koin modules for the custom group kit. The base and database modules give singletons, the model
 * module builds APIs and providers on each request, and the view model module ties them together
 * with member parameters passed at injection time. All four must be loaded together with
 * android_backend's modules for every get() to resolve.
 */
package com.privovio.cunstomgroup.di

import com.privovio.android_backend.request.MemberApiParam
import com.privovio.cunstomgroup.model.group.CustomGroupApi
import com.privovio.cunstomgroup.model.group.CustomGroupProvider
import com.privovio.cunstomgroup.model.group.ICustomGroupProvider
import com.privovio.cunstomgroup.model.search.SearchApi
import com.privovio.cunstomgroup.model.search.SearchProvider
import com.privovio.cunstomgroup.model.search.popular.usecase.PopularSearchUseCase
import com.privovio.cunstomgroup.model.search.popular.usecase.PopularSearchUseCaseImpl
import com.privovio.cunstomgroup.model.search.room.SearchHistoryDataBase
import com.privovio.cunstomgroup.model.search.room.StockSourceType
import com.privovio.cunstomgroup.model.shared.SharedPreferencesManager
import com.privovio.cunstomgroup.viewmodel.CustomGroupOperationViewModel
import com.privovio.cunstomgroup.viewmodel.SearchViewModel
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * The services these modules take (MobileServiceCustomGroupImpl, MobileServiceOceanImpl,
 * MobileServiceRealTimeAfterMarketImpl) come from android_backend's modules.
 */
val CUSTOM_GROUP_IO_DISPATCHER = named("custom_group_io_dispatcher")

val customGroupBaseModule = module {
    // The dispatcher is bound under a qualifier, so it is reached only through
    // CUSTOM_GROUP_IO_DISPATCHER.
    single<CoroutineDispatcher>(CUSTOM_GROUP_IO_DISPATCHER) { Dispatchers.IO }
    single { SharedPreferencesManager(androidContext()) }
}

val customGroupDatabaseModule = module {
    single { SearchHistoryDataBase(androidContext()) }
}

val customGroupModelModule = module {
    // Each resolution builds a new provider for the member parameters, which the caller must pass
    // with parametersOf.
    factory<ICustomGroupProvider> { (apiParam: MemberApiParam) ->
        CustomGroupProvider(CustomGroupApi(apiParam, get()))
    }
    factory { SearchApi(get()) }
    factory<PopularSearchUseCase> { PopularSearchUseCaseImpl(get(), get()) }
}

val customGroupViewModelModules = module {
    // The parameter order must match the caller's parametersOf(apiParam, sourceType). The same
    // apiParam is forwarded to the provider factory.
    viewModel { (apiParam: MemberApiParam, sourceType: StockSourceType) ->
        CustomGroupOperationViewModel(apiParam, sourceType, get { parametersOf(apiParam) }, get())
    }
    // The caller supplies a creator that gets the database singleton and the IO dispatcher and
    // returns the search provider.
    viewModel { (apiParam: MemberApiParam,
                    providerCreator: (SearchHistoryDataBase, CoroutineDispatcher) -> SearchProvider,
                    sourceType: StockSourceType) ->
        SearchViewModel(
            apiParam,
            providerCreator(get(), get(CUSTOM_GROUP_IO_DISPATCHER)),
            sourceType,
            get(),
            get { parametersOf(apiParam) }
        )
    }
}
