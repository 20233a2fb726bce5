/*
 * Turns per-minute ChartData into one day's intraday trend. It builds a minute grid from 09:00 up
 * to the latest record and fills gaps with the previous close. It then emits chart price and
 * volume entries keyed by slot index. The y-axis bounds are set by the property initializers
 * before init runs.
 */
package com.privovio.laochien.chart.model

import android.text.format.DateFormat
import com.privovio.laochien.utils.formatSecondDecimalNumber
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Calendar
import java.util.Date
import kotlin.math.abs

data class ChartTrendEntity(
    var _refPrice: Double,  //昨日收盤指數或價格
    val chartData: ArrayList<ChartData> = arrayListOf(),
    val type: ChartTrendEntityType = ChartTrendEntityType.STOCK
) {
    /**
     * Computed once at construction, so assigning _refPrice later changes refPrice but not
     * maxValue or minValue.
     */
    val maxValue: Float = if (type == ChartTrendEntityType.STOCK) getValue(1) else getMarketIndexValue(1)

    val minValue: Float = if (type == ChartTrendEntityType.STOCK)  getValue(0) else getMarketIndexValue(0)

    /**
     * Pairs the entries with a map from slot index to that slot's time in milliseconds; both pairs
     * share one map instance.
     */
    var convertCharDataToMinutesVolumeEntry: Pair<ArrayList<BarEntry>, HashMap<Int, Long>>

    var convertChartDataToMinutesPriceEntry: Pair<ArrayList<Entry>,HashMap<Int, Long>>

    val refPrice :Float
        get() = _refPrice.toFloat().formatSecondDecimalNumber()

    init {
        val entries = ArrayList<BarEntry>()
        val priceEntries = ArrayList<Entry>()
        // 一分鐘資料以分鐘為key
        val minuteDataHashMap: HashMap<String, ChartData> = hashMapOf()
        val xAxisLabelHashMap:HashMap<Int,Long> = hashMapOf()

        // 設定起始日期時間
        val firstMinute: Date = Date(chartData[0].time.times(1000))
        // The grid starts at 09:00 on the first record's date; times arrive in seconds, hence the
        // ×1000, and chartData must not be empty.
        val cal = Calendar.getInstance()
        cal.time = firstMinute
        cal.set(Calendar.HOUR_OF_DAY, 9)
        cal.set(Calendar.MINUTE, 0)
        cal.set(Calendar.SECOND, 0)
        cal.set(Calendar.MILLISECOND, 0)
        // 設定結束日期時間
        val lastMinute: Long = chartData.maxByOrNull { it.time }!!.time
        // 設定初始資料，從09:00起每分鐘排到最後資料時間，close為-999999
        for (i in 0..270) { //4.5hr * 60min
            // Stops once the slot passes the latest record, giving at most 271 slots, 09:00
            // through 13:30.
            if (cal.time.time > lastMinute.times(1000)) break
            val dateString: String = DateFormat.format("HH:mm", cal.time.time).toString()
            val chartData = ChartData()
            chartData.time = cal.time.time
            chartData.close = -999999.0
            minuteDataHashMap[dateString] = chartData
            cal.add(Calendar.MINUTE, 1)
        }
        // 設定實際資料
        chartData.sortedBy { it.time }
            .forEach { chart ->
                val date = DateFormat.format("HH:mm", chart.time * 1000).toString()
                // Rewrites each record's time to milliseconds in place; within a minute the latest
                // record replaces earlier ones.
                chart.time = chart.time * 1000
                minuteDataHashMap[date] = chart
            }
        // 把-999999的資料替換成上一個資料的收盤價（第一筆則改成參考價）
        minuteDataHashMap.values.sortedBy { it.time }.forEachIndexed { j, chartData ->
            xAxisLabelHashMap[j] = chartData.time // 紀錄x軸和時間資訊
            // Slots are visited in time order, so the previous one is already filled: closes 100,
            // gap, 101 become 100, 100, 101, and a leading gap takes _refPrice.
            if (chartData.close == -999999.0 && j > 0) {
                chartData.close = minuteDataHashMap.values.sortedBy { it.time }[j - 1].close
            } else if (chartData.close == -999999.0 && j == 0) {
                chartData.close = _refPrice
            }
            entries.add(BarEntry(j.toFloat(), chartData.volume.toFloat()))
            priceEntries.add(Entry(j.toFloat(), chartData.close.toFloat().formatSecondDecimalNumber()))
        }
        convertCharDataToMinutesVolumeEntry = Pair(entries,xAxisLabelHashMap)
        convertChartDataToMinutesPriceEntry = Pair(priceEntries,xAxisLabelHashMap)
    }

    private fun getValue(mode: Int): Float = when (mode) {
        // Stock bounds are ±10% of the reference price: refPrice 50 gives 55 and 45.
        1 -> refPrice + (refPrice / 10.toFloat())
        else -> refPrice - (refPrice / 10.toFloat())
    }

    private fun getMarketIndexValue(mode: Int): Float {
        // 設定安全空間
        val maxChartValue = chartData.maxByOrNull { it.high }!!.high.formatSecondDecimalNumber()
        val minChartValue = chartData.minByOrNull { it.low }!!.low.formatSecondDecimalNumber()
        val maxDifferValue = maxChartValue.minus(refPrice).formatSecondDecimalNumber()
        val minDifferValue = minChartValue.minus(refPrice).formatSecondDecimalNumber()
        val differValue =
            if (abs(maxDifferValue) > abs(minDifferValue)) abs(maxDifferValue) else abs(
                minDifferValue
            )
        val differValuePrecision = if (refPrice >= 10000) 10.0f else if (refPrice >= 1000) 1.0f else 0.2f
        val differValueScale = if (differValue >= 100) 11.0 else 1.1
        // difference plus precision, divided by scale
        val z = ((differValue + differValuePrecision) / differValueScale).toString()
        // get axis difference value
        val axisDifferValue = (BigDecimal(z).setScale(0, RoundingMode.UP).toInt() * (differValueScale)).formatSecondDecimalNumber()

        return when (mode) {
            1 -> refPrice + axisDifferValue //UP
            else -> refPrice - axisDifferValue //DOWN
        }
    }

}
