/*
 * Holds the selected stock id as observable state that child fragments share through the parent
 * fragment's scope.
 */
package com.privovio.laochien.view.stocks.stockdetail.dividend

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class DividendViewModel : ViewModel() {

    val stockId: MutableLiveData<String> by lazy {
        MutableLiveData<String>()
    }

    fun setStockId(id: String) {
        stockId.value = id
    }
}
