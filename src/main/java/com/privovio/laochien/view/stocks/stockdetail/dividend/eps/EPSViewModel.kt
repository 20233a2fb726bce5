/*
 * Fetches DtNo13082793 records for an id from StockDetailRepository on an IO coroutine and
 * publishes them through LiveData, and a failure publishes an empty list. setTargetId cancels any
 * fetch still running before it starts another, and clearing the ViewModel cancels the whole
 * scope.
 */
package com.privovio.laochien.view.stocks.stockdetail.dividend.eps

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.privovio.laochien.model.DtNo13082793
import com.privovio.laochien.model.Result
import com.privovio.laochien.service.StockDetailRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class EPSViewModel : ViewModel() {

    val dtNo13082793 : MutableLiveData<List<DtNo13082793>> by lazy {
        MutableLiveData()
    }

    fun setTargetId(id : String){
        fetchJob?.cancel()
        fetchJob = scope.launch {

            val result = StockDetailRepository.getDtNo13082793(id)
            if(result is Result.Success){
                // postValue is needed because this coroutine runs off the main thread.
                dtNo13082793.postValue(result.data)
            }
            else if(result is Result.Error){
                dtNo13082793.postValue(emptyList())
            }
        }
    }

    private val scope = CoroutineScope(Dispatchers.IO)

    private var fetchJob : Job? = null

    override fun onCleared() {
        scope.cancel()
        super.onCleared()
    }
}
