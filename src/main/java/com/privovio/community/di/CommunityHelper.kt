/*
 * Starts Koin only when no global context exists, silences Logger output, then loads every
 * community module into whichever Koin context is active. logout resolves the database and
 * preferences through Koin, so it works only after init has loaded these modules.
 */
package com.privovio.community.di

import android.app.Application
import com.orhanobut.logger.AndroidLogAdapter
import com.privovio.community.source.local.db.CommunityDatabase
import com.privovio.community.utils.CommunitySharedPreferencesImpl
import com.orhanobut.logger.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.GlobalContext
import org.koin.core.context.loadKoinModules
import org.koin.core.context.startKoin
import org.koin.java.KoinJavaComponent.getKoin

/**
 * 社群框架起手式
 */
object CommunityHelper {
    /**
     * 初始化Koin
     */
    fun init(application: Application){
        // A host app may already have started Koin itself; skipping startKoin keeps its context,
        // and the community modules are then added to it by loadKoinModules.
        if(GlobalContext.getOrNull() == null){
            startKoin {
                //Koin Android Logger
                androidLogger()
                //inject Android context
                androidContext(application)
            }
        }

        // This adapter reports nothing as loggable, so it prints nothing; each init call adds one
        // more adapter.
        Logger.addLogAdapter(object : AndroidLogAdapter() {
            override fun isLoggable(priority: Int, tag: String?): Boolean {
                return false // 關閉log
            }
        })

        loadKoinModules(
            listOf(
                communityBaseModule,
                communityViewModelModule,
                communityRepositoryModule,
                communityLocalDataSourceModule,
                communityRemoteDataSourceModule,
                communityDatabaseModule,
                communityRemoteServiceModule,
                useCaseModule,
                communityHelperModule,
                communityParserModule
            )
        )

    }

    /**
     * 登出，清除本地保存的資料
     */
    fun logout(){
        // GlobalScope with NonCancellable lets both clears finish even if the caller's scope ends;
        // logout returns before they complete, and the two clears run concurrently on IO.
        GlobalScope.launch(Dispatchers.IO + NonCancellable){
            val prepareCoroutines = listOf(
                async {
                    getKoin().get<CommunityDatabase>().clear()
                },
                async {
                    getKoin().get<CommunitySharedPreferencesImpl>(COMMUNITY_SHARED_PREFERENCES_NAME).clear()
                }
            )
            prepareCoroutines.awaitAll()
        }
    }

}
