/*
 * View model whose getData entry point takes a stock code.
 */
package com.privovio.laochien.viewModel

class BasicInfoViewModel : BaseViewModel() {
    fun getData(stockCode: String) {

    }
}
