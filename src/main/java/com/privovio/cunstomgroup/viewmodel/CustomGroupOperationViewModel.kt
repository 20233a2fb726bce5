/*
 * Every group command goes through operate. It runs the provider call in viewModelScope and turns
 * the returned Result into LiveData updates. Construction starts a forced server fetch of the
 * groups and, separately, loads the stock list behind keyNameMap. All values are set with .value,
 * which works because viewModelScope runs on the main dispatcher.
 */
package com.privovio.cunstomgroup.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.privovio.android_backend.request.MemberApiParam
import com.privovio.cunstomgroup.model.group.CustomGroupData
import com.privovio.cunstomgroup.model.group.CustomGroupProvider
import com.privovio.cunstomgroup.model.group.ICustomGroupProvider
import com.privovio.cunstomgroup.model.group.exception.CustomGroupApiErrorException
import com.privovio.cunstomgroup.model.search.SearchApi
import com.privovio.cunstomgroup.model.search.room.StockSourceType
import kotlinx.coroutines.launch

/**
 * The user's custom groups and every change to them. Each change publishes the new group list
 * through [groupData]; a failed one publishes [customGroupError] and the unchanged list.
 */
class CustomGroupOperationViewModel(
    private val apiParam: MemberApiParam,
    val stockSourceType: StockSourceType,
    private val provider: ICustomGroupProvider,
    private val searchApi: SearchApi
) : ViewModel() {

    /**
     * The mutable backing fields stay private so that only this class writes them. Views observe
     * the read-only LiveData.
     */
    private val _groupData = MutableLiveData<List<CustomGroupData>>()
    val groupData: LiveData<List<CustomGroupData>> = _groupData

    /**
     * Written only on a successful fetchStockList, so it stays unset if that call fails.
     */
    private val _keyNameMap = MutableLiveData<Map<String, Pair<String, String>>>()

    /**
     * Every listed stock: key to (key, name).
     */
    val keyNameMap: LiveData<Map<String, Pair<String, String>>> = _keyNameMap

    private val _customGroupError = MutableLiveData<CustomGroupProvider.Error>()
    val customGroupError: LiveData<CustomGroupProvider.Error> = _customGroupError

    /**
     * The init fetch passes true, while the public fetchCustomGroupFromServer passes false. The
     * two launches run independently, so either LiveData may fill first.
     */
    init {
        operate { provider.fetchCustomGroupFromServer(true) }
        viewModelScope.launch {
            // associate keeps the last item for a repeated key. For example, two items keyed K
            // leave a single entry for K.
            searchApi.fetchStockList(apiParam).onSuccess { list ->
                _keyNameMap.value = list.associate { it.key to (it.key to it.name) }
            }
        }
    }

    /**
     * Republishes the provider's cache at once, with no network call. Because it uses .value, it
     * must run on the main thread.
     */
    fun refreshUIFromCache() {
        _groupData.value = provider.getCacheData()
    }

    fun fetchCustomGroupFromServer() = operate { provider.fetchCustomGroupFromServer(false) }

    /**
     * Delegates to the provider; this class keeps no change flag of its own.
     */
    fun hasDataChange(): Boolean = provider.hasDataChange()

    /**
     * groupData empties only after provider.clearData returns. It is set to emptyList directly
     * rather than read back from the cache.
     */
    fun clearData() {
        viewModelScope.launch {
            provider.clearData()
            _groupData.value = emptyList()
        }
    }

    /**
     * Each command below is a one-line delegate. operate supplies the launch, publishing and
     * failure handling, so a new command only needs its provider call.
     */
    fun addCustomGroup(docName: String) = operate { provider.addCustomGroup(docName) }

    fun deleteCustomGroup(docNo: Int) = operate { provider.deleteCustomGroup(docNo) }

    fun renameCustomGroup(docNo: Int, newDocName: String) =
        operate { provider.renameCustomGroup(docNo, newDocName) }

    fun sortCustomGroup(docNoList: List<Int>) = operate { provider.sortCustomGroup(docNoList) }

    fun addStockInGroup(docNo: Int, commKey: String) =
        operate { provider.addStockInGroup(docNo, commKey) }

    fun deleteStockInGroup(docNo: Int, commKey: String) =
        operate { provider.deleteStockInGroup(docNo, commKey) }

    fun sortStockInGroup(docNo: Int, stockList: List<String>) =
        operate { provider.sortStockInGroup(docNo, stockList) }

    fun transferStockToAnotherGroup(fromNo: Int, toNo: Int, commKey: String) =
        operate { provider.transferStockToAnotherGroup(fromNo, toNo, commKey) }

    /**
     * The call returns immediately; the result arrives later through groupData. action is suspend
     * so that it runs inside the launched coroutine.
     */
    private fun operate(action: suspend () -> Result<List<CustomGroupData>>) {
        viewModelScope.launch {
            action().fold(
                onSuccess = { _groupData.value = it },
                onFailure = { error ->
                    if (error is CustomGroupApiErrorException) {
                        // Copies the exception's action, cause and errorCode into the error value
                        // the view observes.
                        _customGroupError.value =
                            CustomGroupProvider.Error(error.action, error.cause, error.errorCode)
                    }
                    _groupData.value = provider.getCacheData()
                }
            )
        }
    }
}
