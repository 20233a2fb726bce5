package com.privovio.laochien.view.stocks.stockdetail.winner_broker

import android.liqi.com.library.cmoney.client.model.SymbolStockDetail
import java.io.Serializable

/**
 * 券商明細畫面需要的資料
 */
data class BrokerDetailNeedInfo(
    val stockId: String,
    val stockName: String?,
    val stockDetail: SymbolStockDetail?,
    val brokerId: String?,
    val brokerName: String?
): Serializable
