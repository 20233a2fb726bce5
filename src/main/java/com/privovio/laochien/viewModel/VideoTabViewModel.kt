/*
 * Loads the paid media list from MobileService into BehaviorSubjects that a view can observe, and
 * remembers which videos the user has opened. Viewed ids are read from StorageCacheManager when
 * the model is built, used to flag each fetched item, and written back by click under the same
 * key.
 */
package com.privovio.laochien.viewModel

import android.app.Application
import android.liqi.com.library.cmoney.client.service.MobileService
import android.liqi.com.library.utility.EnumHelper
import android.liqi.com.library.utility.StorageCacheManager
import com.privovio.laochien.model.LaochienPainMedia
import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success
import com.google.gson.reflect.TypeToken
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.BehaviorSubject

class VideoTabViewModel(application: Application) : BaseAndroidViewModel(application) {

    val paidMedia: BehaviorSubject<List<LaochienPainMedia>> = BehaviorSubject.create()
    val isEmptyTable: BehaviorSubject<Boolean> = BehaviorSubject.create()
    val stopRefresh: BehaviorSubject<Unit> = BehaviorSubject.create()
    val isTrialCoverViewVisiblity: BehaviorSubject<Int> = BehaviorSubject.create()
    /**
     * Declared before the init block so the cached ids are loaded before fetchVideos flags items;
     * a missing or non-castable cache value gives an empty list.
     */
    var viewdVideos: ArrayList<Long> = (StorageCacheManager.getObject(
        "StorageKey:CONFIG_VIEWED_VIDEOS",
        object : TypeToken<ArrayList<Long>>() {}.type
    ) as? ArrayList<Long>) ?: arrayListOf<Long>()

    init {
        fetchVideos()
    }

    fun fetchVideos() {
        isLoading.onNext(true)
        MobileService.instance.getMediaListByAppId(0, 20, EnumHelper.ChargeType.Charge)
            .subscribe { result ->

                isLoading.onNext(false)
                result.success {
                    // Each item is wrapped and flagged as clicked when its id is in viewdVideos,
                    // so a refetch keeps the viewed state.
                    paidMedia.onNext(it.map {
                        LaochienPainMedia(it).apply {
                            isClicked = viewdVideos.contains(media.id)
                        }
                    }.toMutableList())
                    if (it.isEmpty()) {
                        isEmptyTable.onNext(true)
                    } else {
                        isEmptyTable.onNext(false)
                    }
                }
                // A failed request also shows the empty state, and stopRefresh fires after either
                // outcome.
                result.failure {
                    isEmptyTable.onNext(true)
                }
                stopRefresh.onNext(Unit)
            }.addTo(disposable)

    }

    fun click(video: LaochienPainMedia) {

        // Only the first click on a video sets its flag and rewrites the stored list, so ids are
        // never duplicated.
        if (!viewdVideos.contains(video.media.id)) {
            viewdVideos.add(video.media.id)
            video.isClicked = true
            StorageCacheManager.putObject("StorageKey:CONFIG_VIEWED_VIDEOS", viewdVideos)
        }

    }
}
