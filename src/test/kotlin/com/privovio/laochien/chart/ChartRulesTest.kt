/*
 * Checks chart arithmetic and colouring on small hand-built inputs: IndicatorCalculator's moving
 * average, ChartTrendEntity's minute series and price bounds, KChartViewModel.State's sub-chart
 * series, and CustomBarChartRenderer's colour-by-zero mode. Each test builds its data with a local
 * helper and compares the computed values with figures worked out by hand.
 */
package com.privovio.laochien.chart

import android.app.Application
import android.graphics.Canvas
import android.graphics.Paint
import android.liqi.com.library.cmoney.client.model.api.DtNoObject.Data6388894
import android.view.View
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.privovio.laochien.chart.model.ChartData
import com.privovio.laochien.chart.model.ChartTrendEntity
import com.privovio.laochien.chart.model.ChartTrendEntityType
import com.privovio.laochien.chart.model.KBarEntry
import com.privovio.laochien.chart.utils.IndicatorCalculator
import com.privovio.laochien.viewModel.KChartViewModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.util.Calendar
import java.util.Date

/**
 * Runs on a plain Application instead of the app's own, so the app's startup code does not run for
 * these tests.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ChartRulesTest {

    /**
     * Passes close for each of the four middle arguments, so whichever one the average reads, it
     * sees close.
     */
    private fun kBar(close: Float) = KBarEntry(0L, close, close, close, close, 1f)

    @Test
    fun movingAverageUsesTheSeenPricesUntilTheWindowIsFull() {
        // Window 3 over 1, 2, 3, 4. The first two points average only what has been seen: (1) = 1
        // and (1+2)/2 = 1.5. Then (1+2+3)/3 = 2 and (2+3+4)/3 = 3. x is the bar index.
        val ma = IndicatorCalculator.calculateMA(listOf(1f, 2f, 3f, 4f).map(::kBar), 3)
        assertEquals(listOf(1f, 1.5f, 2f, 3f), ma.map { it.y })
        assertEquals(listOf(0f, 1f, 2f, 3f), ma.map { it.x })
    }

    /**
     * Local time on one fixed day with milliseconds zeroed, in whole seconds, so two times a
     * minute apart differ by exactly 60.
     */
    private fun secondsAt(hour: Int, minute: Int) = Calendar.getInstance().apply {
        set(2021, 5, 9, hour, minute, 0); set(Calendar.MILLISECOND, 0)
    }.timeInMillis / 1000

    @Test
    fun trendMinutesCarryTheLastCloseAcrossGapsAndStockBoundsAreTenPercent() {
        // Previous close is 50, with trades only at 9:01 and 9:03.
        val entity = ChartTrendEntity(50.0, arrayListOf(
            ChartData(close = 51.0, high = 51.0, low = 51.0, time = secondsAt(9, 1), volume = 7),
            ChartData(close = 49.5, high = 49.5, low = 49.5, time = secondsAt(9, 3), volume = 3)
        ))
        val prices = entity.convertChartDataToMinutesPriceEntry.first
        // The series starts at the previous close, and 9:02, which has no trade, keeps 51. The
        // volume series puts 0 at the first point and at the gap.
        assertEquals(listOf(50f, 51f, 51f, 49.5f), prices.map { it.y })
        assertEquals(listOf(0f, 7f, 0f, 3f), entity.convertCharDataToMinutesVolumeEntry.first.map { it.y })
        // Bounds are 50 plus and minus 10%, which gives 55 and 45.
        assertEquals(55f, entity.maxValue, 0.001f)
        assertEquals(45f, entity.minValue, 0.001f)
    }

    @Test
    fun marketIndexBoundsWidenTheLargerMoveToAWholeStep() {
        val entity = ChartTrendEntity(17000.0, arrayListOf(
            ChartData(close = 17150.0, high = 17150.0, low = 17100.0, time = secondsAt(9, 0)),
            ChartData(close = 16950.0, high = 17000.0, low = 16900.0, time = secondsAt(9, 1))
        ), ChartTrendEntityType.MARKETINDEX)
        // Around 17000 the high of 17150 is 150 up and the low of 16900 is 100 down. The bounds
        // come out symmetric, 165 on either side of the previous close.
        assertEquals(17165f, entity.maxValue, 0.001f)
        assertEquals(16835f, entity.minValue, 0.001f)
    }

    /**
     * Only ratio, foreign, open and close vary; every other argument is fixed.
     */
    private fun day(ratio: Double, foreign: Int = 0, open: Double = 10.0, close: Double = 10.0) =
        Data6388894(Date(), foreign, 0, 0, 0, 0, 0, ratio, open, 10.0, 10.0, close, 0.0, 100L, 1.0, 1.0, 1.0)

    @Test
    fun subChartsCarryTheLastRatioForwardAndColourBySign() {
        // An empty State is enough, since setSubData returns its bars, lines and colours as a
        // triple.
        val state = KChartViewModel.State(listOf(), listOf(), listOf(), listOf(), listOf())
        val (bars, lines, colours) = state.setSubData(KChartViewModel.ChartType.OVER_400_LOT_CONSOLIDATION,
            listOf(0.0, 0.0, 3.2, 0.0, -1.0, 0.0).map { day(it) })
        // Every zero, including the one after -1, comes out as 3.2, while -1 stays as it is. Bars
        // repeat the line values, and only the -1 point is not red.
        assertEquals(listOf(3.2f, 3.2f, 3.2f, 3.2f, -1f, 3.2f), lines.map { it.y })
        assertEquals(lines.map { it.y }, bars.map { it.y })
        assertEquals(listOf(true, true, true, true, false, true), colours.map { it == ChartSetting.colorUpRed })

        val volume = state.setSubData(KChartViewModel.ChartType.VOLUME,
            listOf(day(0.0, open = 10.0, close = 11.0), day(0.0, open = 11.0, close = 10.0), day(0.0)))
        // Volume colour follows each day's close against its open: a rise is red, a fall is green,
        // and an unchanged day gets -1.
        assertEquals(listOf(ChartSetting.colorUpRed, ChartSetting.colorDownGreen, -1), volume.third)
        // The foreign series keeps its 0 instead of carrying -5 forward.
        assertEquals(listOf(-5f, 0f), state.setSubData(KChartViewModel.ChartType.FOREIGN,
            listOf(day(0.0, foreign = -5), day(0.0))).first.map { it.y })
    }

    @Test
    fun barsColouredByZeroAreRedFromZeroUpAndGreenBelow() {
        val chart = BarChart(RuntimeEnvironment.getApplication())
        // The renderer draws bars as rounded rectangles, so the canvas below records each bar's
        // paint colour from drawRoundRect.
        val renderer = CustomBarChartRenderer(chart, chart.animator, chart.viewPortHandler, 2f)
        renderer.setEnableColorByZero(true)
        chart.renderer = renderer
        chart.data = BarData(BarDataSet(listOf(BarEntry(0f, 2f), BarEntry(1f, -1f), BarEntry(2f, 0f)), "").apply { color = 0xFF123456.toInt() })
        // Measuring and laying out at 300 by 200 gives the chart a drawing area for its bars.
        chart.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY))
        chart.layout(0, 0, 300, 200)
        val colours = mutableListOf<Int>()
        val canvas = object : Canvas() {
            override fun drawRoundRect(left: Float, top: Float, right: Float, bottom: Float, rx: Float, ry: Float, paint: Paint) {
                colours.add(paint.color)
            }
        }
        renderer.drawData(canvas)
        // Values 2, -1 and 0 give red, green and red, so zero counts with the rising bars.
        assertEquals(listOf(ChartSetting.colorUpRed, ChartSetting.colorDownGreen, ChartSetting.colorUpRed), colours)

        colours.clear()
        renderer.setEnableColorByZero(false)
        renderer.drawData(canvas)
        // With the mode off, all three bars use the data set's own colour.
        assertEquals(List(3) { 0xFF123456.toInt() }, colours)
    }
}
