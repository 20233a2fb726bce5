/*
 * Keeps the state of a club article editor and posts the article through MobileService. Stock
 * tags, content and a picture or fetched stock chart build up through addTag, input, selectPicture
 * and clearImage, and each change goes out through relays the view observes. createArticle reads
 * all of that into a PostArticleRequest.Config, sends it, and reports the outcome through
 * subjectDoesPostSuccessfully and toastMsg. Network subscriptions are added to the base class's
 * disposable.
 */
package com.privovio.laochien.view.club

import android.liqi.com.library.cmoney.client.service.MobileService
import android.liqi.com.library.cmoney.client.service.requests.PostArticleRequest
import android.liqi.com.library.cmoney.client.service.requests.SearchResultItem
import android.liqi.com.library.cmoney.client.service.requests.StockPictureRequest
import android.liqi.com.library.extension.isNotNullOrEmpty

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.privovio.laochien.viewModel.BaseViewModel
import com.github.kittinunf.result.Result
import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success
import com.jakewharton.rxrelay2.BehaviorRelay

import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.PublishSubject

class ClubArticleEditorViewModel(private val communityId: Long) : BaseViewModel() {

    val relayStockTags: BehaviorRelay<List<SearchResultItem>> = BehaviorRelay.createDefault(mutableListOf())
    /**
     * Has no default, so its value is null until the first chart URL arrives.
     */
    val subjectChartUrl: BehaviorRelay<String> = BehaviorRelay.create()
    val relayIsPostEnable: BehaviorRelay<Boolean> = BehaviorRelay.createDefault(false)
    val relayIsLoading: BehaviorRelay<Boolean> = BehaviorRelay.createDefault(false)
    val toastMsg: MutableLiveData<String> = MutableLiveData()
    /**
     * A PublishSubject, so only observers subscribed at the time of a post attempt receive its
     * result.
     */
    val subjectDoesPostSuccessfully = PublishSubject.create<Boolean>()

    private val mStockTags: MutableList<SearchResultItem> = mutableListOf()
    private var mContent:String = ""
    var localPicturePath:String? = null

    fun addTag(searchResultItem: SearchResultItem, shouldContainChart:Boolean) {
        // Tags are unique by targetId, so adding the same stock twice leaves the list unchanged,
        // although a chart can still be requested.
        val sameTag = mStockTags.firstOrNull { it.targetId == searchResultItem.targetId }
        if (sameTag == null) {
            mStockTags.add(searchResultItem)
            // Emits a copy, so later edits to mStockTags don't change a list that observers
            // already hold.
            relayStockTags.accept(mStockTags.toMutableList())
        }

        if (shouldContainChart) {
            // Each call starts its own request, and whichever chart URL arrives last replaces the
            // previous one in subjectChartUrl. A failed picture fetch emits nothing.
            MobileService.instance
                .getIsInstraday()
                .switchMap {
                    // Trend chart while trading is in session, day K chart otherwise
                    val isInstraday = when (it) {
                        is Result.Success -> it.value
                        is Result.Failure -> false
                    }
                    // A failed session lookup counts as false, so the code falls back to the DAY_K
                    // picture.
                    if (isInstraday) {
                        MobileService.instance
                            .getStockPicture(
                                searchResultItem.targetId,
                                StockPictureRequest.PictureType.TREND_CHART
                            )
                    }
                     else {
                        MobileService.instance
                            .getStockPicture(
                                searchResultItem.targetId,
                                StockPictureRequest.PictureType.DAY_K
                            )
                    }
                }
                .subscribe { result ->
                    result.success { stockPictureUrl ->
                        subjectChartUrl.accept(stockPictureUrl)
                    }
                }
                .addTo(disposable)
        }
    }

    fun removeTag(searchResultItem: SearchResultItem?) {
        mStockTags.remove(searchResultItem)
        relayStockTags.accept(mStockTags)
    }

    fun input(content: String) {
        mContent = content
        // The content is not trimmed. For example, "" disables posting but " " enables it.
        relayIsPostEnable.accept(mContent.isNotEmpty())
    }

    fun selectPicture(path: String) {
        localPicturePath = path
    }

    fun clearImage(){
        // Emits "" because an RxJava 2 relay can't hold null, and createArticle treats "" as no
        // chart.
        subjectChartUrl.accept("")
        localPicturePath = null
    }

    fun createArticle() {
        // Matches relayIsPostEnable, so empty content is never sent.
        if (mContent.isEmpty()) {
            return
        }
        val config = PostArticleRequest.Config()
        config.localImagePath = localPicturePath
        // Skipped both before any chart is fetched (null) and after clearImage ("").
        if (subjectChartUrl.value.isNotNullOrEmpty()) {
            config.stockImageUrl = subjectChartUrl.value
        }
        config.clubChannelId = communityId

        mStockTags.forEach { stockTag->
            config.addTag(stockTag.targetId)
        }
        // Set before the call and cleared first in the callback, for both success and failure.
        relayIsLoading.accept(true)
        MobileService.instance
                .createArticle(mContent, config)
                .subscribe { result ->
                    relayIsLoading.accept(false)
                    result.success {
                        // A reply can arrive yet still report a rejection. Network or parse errors
                        // reach the failure branch below instead.
                        if (it.isSuccess) {
                            subjectDoesPostSuccessfully.onNext(true)
                        } else {
                            // For example, responseCode 400 with errorMessage "x" shows "400-x".
                            toastMsg.value = "${it.responseCode}-${it.errorMessage}"
                            subjectDoesPostSuccessfully.onNext(false)
                        }
                    }
                    result.failure {
                        toastMsg.value = "網路異常"
                        subjectDoesPostSuccessfully.onNext(false)
                    }
                }
                .addTo(disposable)
    }

    /**
     * Needed because the ViewModel's constructor takes communityId, which the default factory
     * can't supply.
     */
    class Factory(private val communityId: Long) : ViewModelProvider.NewInstanceFactory() {
        override fun <T : ViewModel?> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return ClubArticleEditorViewModel(communityId) as T
        }
    }
}
