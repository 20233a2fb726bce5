/*
 * Pairs a stock code with its chips analysis and an optional insider chip change. Through
 * ChooseStockTitle it exposes the code and the analysis name.
 */
package com.privovio.laochien.viewModel

import android.liqi.com.library.cmoney.client.model.StockChipsAnalysis

data class BasicInfoModel(
    val code: String,
    val stockChipsAnalysis: StockChipsAnalysis,
    //內部人 籌碼變化
    val insideLargeTraderChange: Float? = null
) : ChooseStockTitle {
    override fun targetCode(): String {
        return code
    }

    override fun targetName(): String {
        return stockChipsAnalysis.name
    }
}
