/*
 * Turns a list of daily data rows into the K-chart view state: each row is wrapped in a
 * KChartEntity, KChartEntity fills in their moving averages, then candle and three MA entry series
 * are built indexed by list position. The same pass sets each entity's
 * convertOver400LotConsolidationRatio so zero days take a substitute value, leaving zero only when
 * no row in the list is positive.
 */
package com.privovio.laochien.extension

import android.liqi.com.library.cmoney.client.model.api.DtNoObject

import com.privovio.laochien.view.stocks.stockdetail.kchart.KChartEntity
import com.privovio.laochien.viewModel.KChartViewModel
import com.github.mikephil.charting.data.CandleEntry
import com.github.mikephil.charting.data.Entry

fun List<DtNoObject.Data6388894>.toState(): KChartViewModel.State{
    // First positive ratio in the list, or 0.0 when none is positive.
    val firstOver400 = this.firstOrNull{ it.over400LotConsolidationRatio > 0.0 }?.over400LotConsolidationRatio ?: 0.0

    val kChartEntityList = this.map{
        KChartEntity(it)
    }.also {
        KChartEntity.calculateMA(it)
    }

    val candleEntries = ArrayList<CandleEntry>()
    val ma5List = ArrayList<Entry>()
    val ma20List = ArrayList<Entry>()
    val ma60List = ArrayList<Entry>()

    // Last positive ratio seen so far; zero or negative values never replace it.
    var lastDayOver400: Double = 0.0
    kChartEntityList.forEachIndexed { index, kChartEntity ->
        candleEntries.add(CandleEntry(index.toFloat(), kChartEntity.data.high.toFloat(), kChartEntity.data.low.toFloat(), kChartEntity.data.open.toFloat(), kChartEntity.data.close.toFloat(), kChartEntity))
        // Each entry carries its KChartEntity as the entry's data object.
        ma5List.add(Entry(index.toFloat(),kChartEntity.ma5.toFloat(),kChartEntity))
        ma20List.add(Entry(index.toFloat(),kChartEntity.ma20.toFloat(),kChartEntity))
        ma60List.add(Entry(index.toFloat(),kChartEntity.ma60.toFloat(),kChartEntity))
        // Falls back to the previous day's value, then to the first positive value in the list
        val over400 = if (kChartEntity.data.over400LotConsolidationRatio != 0.0) kChartEntity.data.over400LotConsolidationRatio else lastDayOver400
        // For example, ratios [0, 5, 0, 7] become [5, 5, 5, 7].
        kChartEntity.convertOver400LotConsolidationRatio = if (over400 != 0.0) over400 else firstOver400
        lastDayOver400 = if(kChartEntity.data.over400LotConsolidationRatio > 0.0) kChartEntity.data.over400LotConsolidationRatio else lastDayOver400
    }
    return KChartViewModel.State(kChartEntityList,candleEntries,ma5List,ma20List,ma60List)
}
