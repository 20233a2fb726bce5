/*
 * Backs the search page with four parts: keyed searches into searchResult, the history list,
 * popular stocks into hotSearchList, and a group fetch whose API failures go to customGroupError.
 * Each call launches in viewModelScope and writes its LiveData when it completes. History calls
 * are scoped by the stockSourceType given at construction. search uses the constructor's
 * MemberApiParam, while getPopularStocks takes its own ApiParam.
 */
package com.privovio.cunstomgroup.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.privovio.android_backend.request.ApiParam
import com.privovio.android_backend.request.MemberApiParam
import com.privovio.cunstomgroup.model.group.CustomGroupProvider
import com.privovio.cunstomgroup.model.group.ICustomGroupProvider
import com.privovio.cunstomgroup.model.group.exception.CustomGroupApiErrorException
import com.privovio.cunstomgroup.model.search.SearchProvider
import com.privovio.cunstomgroup.model.search.popular.usecase.PopularSearchUseCase
import com.privovio.cunstomgroup.model.search.room.StockSourceType
import com.privovio.cunstomgroup.recyclerview.search.HotSearchEntry
import com.privovio.cunstomgroup.recyclerview.search.SearchEntry
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch

class SearchViewModel(
    private val apiParam: MemberApiParam,
    private val searchProvider: SearchProvider,
    private val stockSourceType: StockSourceType,
    private val popularSearchUseCase: PopularSearchUseCase,
    private val customGroupProvider: ICustomGroupProvider
) : ViewModel() {

    /**
     * Keeps the last successful result; a failed search leaves it unchanged.
     */
    private val _searchResult = MutableLiveData<List<SearchEntry>>()
    val searchResult: LiveData<List<SearchEntry>> = _searchResult

    private val _searchHistory = MutableLiveData<List<SearchEntry>>()
    val searchHistory: LiveData<List<SearchEntry>> = _searchHistory

    private val _hotSearchList = MutableLiveData<List<HotSearchEntry>>()
    val hotSearchList: LiveData<List<HotSearchEntry>> = _hotSearchList

    /**
     * Set before the search runs, so it holds the typed key even while results are pending or have
     * failed.
     */
    private val _searchKey = MutableLiveData<String>()
    val searchKey: LiveData<String> = _searchKey

    private val _customGroupError = MutableLiveData<CustomGroupProvider.Error>()
    val customGroupError: LiveData<CustomGroupProvider.Error> = _customGroupError

    /**
     * Holds only the latest search's job, which is what search cancels.
     */
    private var searchJob: Job? = null

    /**
     * History loads once at creation. After that, addHistory and clearHistory replace the list.
     */
    init {
        viewModelScope.launch {
            _searchHistory.value = searchProvider.getHistory(stockSourceType)
        }
    }

    /**
     * A newer search cancels the one still running, so results of an old key never arrive.
     */
    fun search(key: String) {
        _searchKey.value = key
        searchJob?.cancel()
        searchJob = viewModelScope.launch {
            // Only success writes. On failure the previous results stay shown next to the new
            // searchKey.
            searchProvider.search(apiParam, key).onSuccess { _searchResult.value = it }
        }
    }

    /**
     * The provider returns the updated list, which replaces searchHistory wholesale. marketType is
     * stored with the new entry.
     */
    fun addHistory(key: String, name: String, marketType: Int) {
        viewModelScope.launch {
            _searchHistory.value =
                searchProvider.addHistory(stockSourceType, SearchEntry(key, name, marketType))
        }
    }

    /**
     * The empty list is set after clearing rather than re-read, so the view empties only once
     * clearHistory returns.
     */
    fun clearHistory() {
        viewModelScope.launch {
            searchProvider.clearHistory(stockSourceType)
            _searchHistory.value = emptyList()
        }
    }

    /**
     * Answers from the shared group provider, not from anything held here.
     */
    fun hasDataChange(): Boolean = customGroupProvider.hasDataChange()

    /**
     * Fills the group cache that the add dialog lists.
     */
    fun fetchCustomGroupFromServer() {
        viewModelScope.launch {
            // Success publishes nothing here; the provider's cache is what gets filled. Failures
            // of other exception types are silently dropped.
            customGroupProvider.fetchCustomGroupFromServer(false).onFailure { error ->
                if (error is CustomGroupApiErrorException) {
                    _customGroupError.value =
                        CustomGroupProvider.Error(error.action, error.cause, error.errorCode)
                }
            }
        }
    }

    /**
     * The stored list shows first and the server's follows when the stored one has expired; a
     * failed request leaves what is shown.
     */
    fun getPopularStocks(apiParam: ApiParam, excludeList: List<String>) {
        viewModelScope.launch {
            // excludeList becomes a set, so duplicates collapse. The flow can emit more than once,
            // and each emission replaces hotSearchList.
            popularSearchUseCase.getPopularStock(apiParam, excludeCondition = excludeList.toSet())
                .catch { }
                .collect { stocks ->
                    _hotSearchList.value = stocks.mapNotNull { stock ->
                        val name = stock.name ?: return@mapNotNull null
                        val key = stock.key ?: return@mapNotNull null
                        // A stock missing its name, key or ranking is dropped. For example, three
                        // stocks where one has a null ranking publish two entries.
                        HotSearchEntry(name, key, POPULAR_MARKET_TYPE, stock.ranking ?: return@mapNotNull null)
                    }
                }
        }
    }

    companion object {
        /**
         * Every popular entry gets this fixed market type instead of one taken from the stock.
         */
        private const val POPULAR_MARKET_TYPE = 0
    }
}
