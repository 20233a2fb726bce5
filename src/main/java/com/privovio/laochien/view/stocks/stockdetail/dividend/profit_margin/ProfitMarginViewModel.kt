/*
 * Fetches records for a stock id on the IO dispatcher and publishes them through dtNo3283677 for
 * the fragment to observe. Each setTargetId call cancels the previous fetch job before launching a
 * new one. A failed fetch publishes an empty list. The scope is cancelled in onCleared.
 */
package com.privovio.laochien.view.stocks.stockdetail.dividend.profit_margin

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.privovio.laochien.model.DtNo3283677
import com.privovio.laochien.model.Result
import com.privovio.laochien.service.StockDetailRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class ProfitMarginViewModel : ViewModel() {

    val dtNo3283677: MutableLiveData<List<DtNo3283677>> by lazy {
        MutableLiveData<List<DtNo3283677>>()
    }

    private val scope = CoroutineScope(Dispatchers.IO)

    private var fetchJob: Job? = null

    fun setTargetId(id: String) {
        fetchJob?.cancel()
        // The handle is kept so the next call can cancel this fetch.
        fetchJob = scope.launch {
            when (val result = StockDetailRepository.getDtNo3283627(id)) {
                is Result.Success -> {
                    // postValue is used because this code runs on an IO thread, while setValue
                    // must be called on the main thread.
                    dtNo3283677.postValue(result.data)
                }
                is Result.Error -> {
                    // An empty list is posted on error, so observers replace old data instead of
                    // keeping it.
                    dtNo3283677.postValue(emptyList())
                }
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        scope.cancel()
    }
}
