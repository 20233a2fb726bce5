/*
 * Keeps a badge flag that is set when the newest community article is newer than the stored read
 * time. The flag is cleared by recording the current time. A lazily created singleton registers
 * with SharedManager. Calling clear() drops its subscription and instance, so the next getInstance
 * builds a fresh manager.
 */
package com.privovio.laochien.service

import android.liqi.com.library.cmoney.client.service.MobileService
import android.liqi.com.library.cmoney.client.service.requests.GetArticleInfoRequest
import android.liqi.com.library.manager.SharedManager
import android.liqi.com.library.utility.StorageCacheManager
import com.privovio.laochien.App
import com.privovio.laochien.utils.Constant
import com.github.kittinunf.result.success
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import java.util.Date

class NotifyBadgeManager private constructor(): SharedManager.SharedProtocol {

    /**
     * Starts false. Only the init pipeline sets it true, and only clearBadge sets it false.
     */
    val isBadgeVisible = BehaviorRelay.createDefault(false)

    private val disposable = CompositeDisposable()

    init {
        // show the badge when the latest article is newer than the last read time
        App.isAppInForeground
            .switchMap {
                MobileService.instance.getArticlesFromChannels(arrayListOf(Constant.COMMUNITY_ID_ALL), GetArticleInfoRequest.ArticleSortType.Latest(0L), 1, false)
            }
            .doOnNext { result->
                result.success {
                    val readTimeInt = if (StorageCacheManager.exists(readTimeKey)) {
                        // A missing or unparsable stored value counts as 0. In that case any
                        // article with a positive createTime shows the badge.
                        StorageCacheManager.getString(readTimeKey)?.toIntOrNull() ?: 0
                    } else {
                        0
                    }
                    val latestArticleTime = it.firstOrNull()?.createTime ?: 0L
                    if (latestArticleTime > readTimeInt) {
                        isBadgeVisible.accept(true)
                    }
                }
            }
            .subscribe()
            .addTo(disposable)
    }

    fun clearBadge() {
        // Stores whole seconds since the epoch, for example 1,700,000,000,123 ms becomes
        // "1700000000".
        val valueStr = ((Date().time) / 1000L).toString()
        StorageCacheManager.putString(readTimeKey, valueStr)

        isBadgeVisible.accept(false)
    }

    override fun clear() {
        disposable.dispose()
        // Resetting the instance lets getInstance create a new manager with a new subscription.
        private_instance = null
    }

    companion object {

        private const val readTimeKey = "NotifyArticleReadTimeKey"

        private var private_instance: NotifyBadgeManager? = null
        /**
         * The JvmName avoids a clash between this property's getter and getInstance() on the JVM.
         */
        @get:JvmName("instanceProperty") val instance: NotifyBadgeManager get() = getInstance()
        fun getInstance() : NotifyBadgeManager {
            if (private_instance == null) {
                private_instance = NotifyBadgeManager()
                SharedManager.instance.sharedInstances.add(private_instance!!)
            }

            return private_instance!!
        }
    }
}
