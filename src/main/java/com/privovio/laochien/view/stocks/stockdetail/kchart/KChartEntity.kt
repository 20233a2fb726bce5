/*
 * Wraps one daily record together with a ratio field and the 5, 20 and 60 day moving averages of
 * its closing price. calculateMA fills those averages in place in a single pass using rolling
 * sums, and the list's order decides which earlier entries each average covers.
 */
package com.privovio.laochien.view.stocks.stockdetail.kchart

import android.liqi.com.library.cmoney.client.model.api.DtNoObject
import java.util.Date

data class KChartEntity(val data: DtNoObject.Data6388894,
                        var convertOver400LotConsolidationRatio: Double = 0.0, //超過400張百分比
                        var ma5: Float = 0f,
                        var ma20: Float = 0f,
                        var ma60: Float = 0f) {

    val time: Date
        get() = data.date

    companion object {

        //MA計算
        fun calculateMA(data: List<KChartEntity>) { //sum是MA的基礎，意思就是需要前n筆日資料
            var sumMa5 = 0f
            var sumMa20 = 0f
            var sumMa60 = 0f
            data.forEachIndexed { index, entity ->
                val closeValue5 = entity.data.close.toFloat()
                sumMa5 += closeValue5
                sumMa20 += closeValue5
                sumMa60 += closeValue5
                if (index >= 5) { //已有5天以上資料，要減掉第六天前的資料(即超出算MA的範圍)
                    // For closes 1 to 6, at index 5 the sum is 21 minus the close of 1, which
                    // gives 20 and an ma5 of 4, the mean of 2 to 6.
                    sumMa5 -= data[index - 5].data.close.toFloat()
                    entity.ma5 = sumMa5 / 5 //5天平均價
                } else {
                    entity.ma5 = sumMa5 / (index + 1)
                }
                // The 20 and 60 day averages follow the same rolling pattern with their own window
                // sizes.
                if (index >= 20) {
                    sumMa20 -= data[index - 20].data.close.toFloat()
                    entity.ma20 = sumMa20 / 20
                } else {
                    entity.ma20 = sumMa20 / (index + 1)
                }
                if (index >= 60) {
                    sumMa60 -= data[index - 60].data.close.toFloat()
                    entity.ma60 = sumMa60 / 60
                } else {
                    entity.ma60 = sumMa60 / (index + 1)
                }
            }
        }
    }
}
