/*
 * Plays one media item by restoring a saved playback position for mediaId, fetching its play URL,
 * and exposing loading, unreachable-label and URL streams for the view. Positions for all media
 * share one map stored through StorageCacheManager under a single key. That map is loaded lazily
 * on first access and written back whole on every save. A null mediaId skips the fetch and goes
 * straight to the unreachable state.
 */
package com.privovio.laochien.viewModel

import android.app.Application
import android.liqi.com.library.cmoney.client.service.MobileService
import android.liqi.com.library.utility.StorageCacheManager
import android.view.View
import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success
import com.google.gson.reflect.TypeToken
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.BehaviorSubject

/**
 *
 *@Description 影片播放器viewModel
 *
 */
class VideoPlayViewModel(
    val mediaId: Long?, application: Application
) : BaseAndroidViewModel(application) {
    private val unReachableVideoLabelVisibility = BehaviorSubject.create<Int>()
    private val lastVideoBreakPoint = BehaviorRelay.createDefault(0L)
    private val loadingLabelVisibility = BehaviorSubject.create<Int>()
    private val mediaUrl = BehaviorSubject.create<String>()
    private val breakPointMapKey = "StorageKey:BREAK_POINT"
    /**
     * The map is read from storage only on first use, and an empty map is used when the key is
     * absent, so every video then starts at 0.
     */
    private val breakPointMap: HashMap<Long, Long> by lazy {
        if (StorageCacheManager.exists(breakPointMapKey)) {
            val type = object : TypeToken<HashMap<Long, Long>>() {
            }.type
            StorageCacheManager.getObject(breakPointMapKey, type) as HashMap<Long, Long>
        } else {
            HashMap()
        }
    }

    init {
        // With a null mediaId or no saved entry, the lookup yields null and the start position
        // becomes 0.
        breakPointMap[mediaId].run {
            lastVideoBreakPoint.accept(this ?: 0)
        }

        if (mediaId != null) {
            getMediaDetail(mediaId)
        } else {
            loadingLabelVisibility.onNext(View.GONE)
            unReachableVideoLabelVisibility.onNext(View.VISIBLE)
        }
    }

    fun getUnReachableVideoLabelVisibility(): BehaviorSubject<Int> {
        return unReachableVideoLabelVisibility
    }

    fun getLastVideoBreakPoint(): BehaviorRelay<Long> {
        return lastVideoBreakPoint
    }

    fun getLoadingLabelVisibility(): BehaviorSubject<Int> {
        return loadingLabelVisibility
    }

    fun getMediaUrl(): BehaviorSubject<String> {
        return mediaUrl
    }

    /**
     * Null positions and a null mediaId are ignored; otherwise that media's entry is overwritten
     * and the full map is stored again.
     */
    fun saveBreakPoint(millis: Long?) {
        if (millis == null) {
            return
        }

        if (mediaId != null) {
            breakPointMap[mediaId] = millis

            StorageCacheManager.putObject(breakPointMapKey, breakPointMap)
        }
    }

    /**
     * Both outcomes hide the loading label; only success emits the URL and hides the unreachable
     * label, while failure shows it instead.
     */
    private fun getMediaDetail(mediaId: Long) {
        MobileService.instance
            .getMediaPlayUrl(mediaId)
            .subscribe {
                it.success {
                    mediaUrl.onNext(it)
                    loadingLabelVisibility.onNext(View.GONE)
                    unReachableVideoLabelVisibility.onNext(View.GONE)
                }

                it.failure {
                    loadingLabelVisibility.onNext(View.GONE)
                    unReachableVideoLabelVisibility.onNext(View.VISIBLE)
                }
            }.addTo(disposable)
    }
}
