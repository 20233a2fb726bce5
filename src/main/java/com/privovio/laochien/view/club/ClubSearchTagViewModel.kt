/*
 * Drives a stock-tag search screen by pushing a fresh State through relayState. An empty query
 * publishes the locally cached search history, and any other query publishes the results of a
 * remote stock search. History is read from StorageCacheManager once, when the view model is
 * built. It is kept most-recent-first with one entry per targetId, and the whole list is written
 * back after every change. The history-clearing calls edit and re-emit the last published State,
 * so search must have emitted before them.
 */
package com.privovio.laochien.view.club

import android.liqi.com.library.cmoney.client.service.MobileService
import android.liqi.com.library.cmoney.client.service.requests.SearchResultItem
import android.liqi.com.library.utility.StorageCacheManager
import com.privovio.laochien.viewModel.BaseViewModel
import com.github.kittinunf.result.success
import com.google.gson.reflect.TypeToken
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo

class ClubSearchTagViewModel : BaseViewModel() {

    /**
     * Keeps the last State, so a new subscriber gets the current list at once and the clear
     * methods can read it back through value.
     */
    val relayState = BehaviorRelay.create<State>()

    class State {
        var searchResult: List<SearchResultItem> = emptyList<SearchResultItem>()
        var isHistory: Boolean = false
        var isHistoryTitleVisible: Boolean = false
        var isContainChartCheckBoxEnable: Boolean = false
    }

    var shouldContainChart: Boolean = true

    private val storeKey = "stock_tag_history"

    /**
     * A missing key, or a stored value that is not a MutableList, falls back to an empty list.
     */
    private val searchHistory = if (StorageCacheManager.exists(storeKey)) {
        val sType = object : TypeToken<List<SearchResultItem>>() {}.type
        StorageCacheManager.getObject(storeKey, sType) as? MutableList<SearchResultItem> ?: ArrayList()
    } else ArrayList()

    var editorViewModel: ClubArticleEditorViewModel? = null

    private var searchDisposable: Disposable? = null

    fun search(input: String) {
        // Removing the request from the composite also disposes it, so a slower earlier query
        // cannot overwrite the results of a newer one.
        searchDisposable?.let { disposable.remove(it) }
        searchDisposable = null
        if (input.isEmpty()) {
            relayState.accept(State().apply {
                isHistory = true
                searchResult = searchHistory.toList()
                isHistoryTitleVisible = searchHistory.isNotEmpty()
                isContainChartCheckBoxEnable = isContainChartCheckBoxEnable(editorViewModel)
            })
        } else {
            searchDisposable = MobileService.instance
                .searchStockRequest(input)
                .subscribe { result ->
                    result.success {
                        // Only a successful result emits; a failed request leaves the previous
                        // State on screen.
                        relayState.accept(State().apply {
                            isHistory = false
                            searchResult = it
                            isHistoryTitleVisible = false
                            isContainChartCheckBoxEnable = isContainChartCheckBoxEnable(editorViewModel)
                        })
                    }
                }.addTo(disposable)

        }
    }

    internal fun isContainChartCheckBoxEnable(clubArticleEditorViewModel: ClubArticleEditorViewModel?) :Boolean{
        // With no editor attached, both checks see null and count as empty, so the result is true.
        return editorViewModel?.localPicturePath.isNullOrEmpty() && editorViewModel?.subjectChartUrl?.value.isNullOrEmpty()
    }

    fun clearHistoryItem(code: String) {
        val item = searchHistory.firstOrNull { it.targetId == code }
        item?.let {
            searchHistory.remove(it)
        }
        // Mutates the last emitted State in place, keeping its isHistory and title flags. The
        // State is re-emitted and saved even when no item matched.
        relayState.value!!.searchResult = searchHistory.toList()
        relayState.accept(relayState.value!!)
        saveHistory()
    }

    fun clearAllHistory() {
        searchHistory.clear()
        relayState.value!!.searchResult = searchHistory.toList()
        relayState.accept(relayState.value!!)
        saveHistory()
    }

    fun addHistory(searchResultItem: SearchResultItem) {
        val oldHistory = searchHistory.firstOrNull { it.targetId == searchResultItem.targetId }
        if (oldHistory != null) {
            searchHistory.remove(oldHistory)
        }
        // Example: history [A, B, C] plus B becomes [B, A, C]. The list has no size limit.
        searchHistory.add(0, searchResultItem)
        saveHistory()
    }

    private fun saveHistory() {
        StorageCacheManager.putObject(storeKey, searchHistory)
    }

    fun addTag(searchResultItem: SearchResultItem) {
        // Does nothing when no editor is attached; shouldContainChart starts as true.
        editorViewModel?.addTag(searchResultItem, shouldContainChart)
    }

}
