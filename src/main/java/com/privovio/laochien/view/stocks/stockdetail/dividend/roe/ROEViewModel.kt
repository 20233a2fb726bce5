/*
 * Fetches one stock's records from the repository on a background coroutine, turns each adjacent
 * pair of records into an ROE value and publishes the list through roeData, or an empty list on
 * error.
 */
package com.privovio.laochien.view.stocks.stockdetail.dividend.roe

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.privovio.laochien.model.Result
import com.privovio.laochien.service.StockDetailRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class ROEViewModel : ViewModel() {
    val roeData by lazy { MutableLiveData<List<ROEModel>>() }

    private val scope = CoroutineScope(Dispatchers.IO)

    private var fetchJob: Job? = null

    /**
     * Any earlier fetch is cancelled before a new one starts, so results for an old id do not race
     * with those for the new one.
     */
    fun setTargetId(id: String) {
        fetchJob?.cancel()
        fetchJob = scope.launch {
            when (val result = StockDetailRepository.getDtNo13082613(id)) {
                is Result.Success -> {
                    val roeList = mutableListOf<ROEModel>()
                    val source = result.data
                    // Each record is paired with the one after it, and the final record has no
                    // successor, so n records give n-1 entries and a single record gives none.
                    source.forEachIndexed { index, dtNo13082613 ->
                        //ROE 以本期淨利除以本期與下一筆權益總額平均計算
                        val nextIndex = index + 1
                        source.getOrNull(nextIndex)?.let {
                            // E.g. netIncome 10 with equities 90 and 110 gives 200 * 10 / 200 = 10.
                            val value = 200 * dtNo13082613.netIncome / (dtNo13082613.totalEquity + it.totalEquity)
                            roeList.add(ROEModel(dtNo13082613, value))
                        }
                    }
                    // postValue is used because this runs on the IO dispatcher, and LiveData only
                    // allows setValue on the main thread.
                    roeData.postValue(roeList)
                }
                is Result.Error -> {
                    roeData.postValue(listOf())
                }
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        // This scope is a plain CoroutineScope, not viewModelScope, so it must be cancelled here
        // or its fetches outlive the ViewModel.
        scope.cancel()
    }
}
