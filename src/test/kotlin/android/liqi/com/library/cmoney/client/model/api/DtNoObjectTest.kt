/*
 * Pins down which array column fills which field for the daily, weekly and monthly chart
 * deserializers, and checks that a missing row gives null. Cells are named after their index, so a
 * failing assertion shows the column that was read.
 */
package android.liqi.com.library.cmoney.client.model.api

import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonNull
import com.google.gson.reflect.TypeToken
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import java.text.SimpleDateFormat
import java.util.Locale

class DtNoObjectTest {

    /**
     * Builds a JSON array of string cells, the shape the deserializers take.
     */
    private fun row(vararg cells: String) = JsonArray().apply { cells.forEach { add(it) } }

    /**
     * Uses the same yyyyMMdd pattern and default locale as the dates the deserializers are
     * expected to produce.
     */
    private fun day(date: String) = SimpleDateFormat("yyyyMMdd", Locale.getDefault()).parse(date)

    @Test
    fun dailyRowSkipsColumnEightAndReadsKdRsiBeforeMacd() {
        // 19 cells, with column 0 set to a date.
        val cells = Array(19) { "c$it" }.also { it[0] = "20240305" }
        // Type and context are passed as null, so the daily deserializer is expected to need
        // neither.
        val chart = DtNoObject.InternationalChart.DailyChart.Deserializer().deserialize(row(*cells), null, null)!!

        assertEquals(day("20240305"), chart.date)
        assertEquals(listOf("c1", "c2", "c3", "c4"), listOf(chart.open, chart.high, chart.low, chart.close))
        assertEquals(listOf("c5", "c6", "c7"), listOf(chart.ma5, chart.ma10, chart.ma20))
        // Column 8 is skipped: volume comes from column 9.
        assertEquals(listOf("c9", "c10", "c11"), listOf(chart.volume, chart.updown, chart.updownRatio))
        assertEquals(listOf("c12", "c13", "c14", "c15"), listOf(chart.k_9, chart.d_9, chart.rsi_5, chart.rsi_10))
        // KD and RSI come from columns 12 to 15, and the MACD values from 16 to 18.
        assertEquals(listOf("c16", "c17", "c18"), listOf(chart.dif_12_26, chart.macd_9, chart.dif_macd))
    }

    @Test
    fun weeklyRowTakesVolumeFromColumnEightAndMacdFromFourteen() {
        // A weekly row has 16 cells and no RSI.
        val cells = Array(16) { "c$it" }.also { it[0] = "20240301" }
        val chart = DtNoObject.InternationalChart.WeeklyChart.Deserializer().deserialize(row(*cells), null, null)!!

        assertEquals(day("20240301"), chart.date)
        assertEquals(listOf("c8", "c9", "c10"), listOf(chart.volume, chart.updown, chart.updownRatio))
        assertEquals(listOf("c5", "c6", "c7"), listOf(chart.ma5, chart.ma10, chart.ma20))
        // macd_9 comes from column 14 and dif_12_26 from column 13, the reverse of the daily row's
        // order.
        assertEquals(listOf("c14", "c13", "c15"), listOf(chart.macd_9, chart.dif_12_26, chart.dif_macd))
        assertEquals(listOf("c11", "c12"), listOf(chart.k_9, chart.d_9))
    }

    @Test
    fun monthlyRowsParseYearMonthDatesThroughGson() {
        // Registered on Gson, so the deserializer is reached through Gson's list handling instead
        // of being called directly.
        val gson = GsonBuilder()
            .registerTypeAdapter(DtNoObject.InternationalChart.MonthlyChart::class.java,
                DtNoObject.InternationalChart.MonthlyChart.Deserializer())
            .create()
        // One row of 16 cells whose date has only year and month.
        val json = "[[\"202403\",\"1\",\"2\",\"3\",\"4\",\"5\",\"6\",\"7\",\"8\",\"9\",\"10\",\"11\",\"12\",\"13\",\"14\",\"15\"]]"
        val charts: List<DtNoObject.InternationalChart.MonthlyChart> =
            gson.fromJson(json, object : TypeToken<List<DtNoObject.InternationalChart.MonthlyChart>>() {}.type)

        val chart = charts.single()
        assertEquals(SimpleDateFormat("yyyyMM", Locale.getDefault()).parse("202403"), chart.date)
        // Volume comes from column 8, as in the weekly row.
        assertEquals(listOf("8", "13", "14", "15"), listOf(chart.volume, chart.dif_12_26, chart.macd_9, chart.dif_macd))
    }

    @Test
    fun missingRowGivesNoChart() {
        // Calls deserialize on a null row.
        assertNull(DtNoObject.InternationalChart.WeeklyChart.Deserializer().deserialize(null, null, null))
        assertNull(DtNoObject.InternationalChart.MonthlyChart.Deserializer().deserialize(null, null, null))
    }
}
