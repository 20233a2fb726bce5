/*
 * Checks two things about MarketIndexInfo. A tick parsed by Gson and merged with processInfoUpdate
 * into a snapshot built from the code alone should carry its quote fields over. An object built by
 * Gson should still have a chart map that can be written to.
 */
package android.liqi.com.library.cmoney.client.model

import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Test

class MarketIndexInfoTest {

    /**
     * Numbers in the tick are quoted strings, as in a poll answer, so the test covers their
     * conversion to doubles and ints.
     */
    private val tick = """{"Commkey":"TWA00","StatusCode":"77","SalePr":"17650.5","RefPr":"17600","OpenPrice":"17610",
        "CeilingPrice":"17700","LowestPrice":"17590","QuoteChange":"0.29","UpQty":"512","DownQty":"340","TotalQty":"2.5E11",
        "ChartData":[{"Time":1700000000,"ClosePrice":17620,"OpenPrice":17610,"HighestPrice":17630,"LowestPrice":17600,"Volumn":1200}]}"""

    @Test
    fun pollAnswerIsMergedIntoTheKeptSnapshot() {
        val fromServer = Gson().fromJson(tick, MarketIndexInfo::class.java)
        val kept = MarketIndexInfo("TWA00")

        // Chart points are copied in by hand, keyed by time, so processInfoUpdate is not expected
        // to fill the map.
        kept.chartDataMap.putAll(fromServer.rowChartData.map { it.time to it })
        kept.processInfoUpdate(fromServer)

        assertEquals("77", kept.statusCode)
        assertEquals(17650.5, kept.dealPrice, 1e-9)
        assertEquals(17600.0, kept.refPrice, 1e-9)
        // highPrice is expected from CeilingPrice and lowPrice from LowestPrice.
        assertEquals(17700.0, kept.highPrice, 1e-9)
        assertEquals(17590.0, kept.lowPrice, 1e-9)
        assertEquals(0.29, kept.upDownRatio, 1e-9)
        assertEquals(512 to 340, kept.upQty to kept.downQty)
        assertEquals(2.5E11, kept.totalVolume, 1e-3)
        val point = kept.chartDataMap[1700000000L]!!
        // Checked in the order close, low, open, high against the JSON's ClosePrice, LowestPrice,
        // OpenPrice and HighestPrice.
        assertEquals(listOf(17620.0, 17600.0, 17610.0, 17630.0), listOf(point.closePrice, point.lowPrice, point.openPrice, point.highPrice))
        assertEquals(1200L, point.volume)
    }

    @Test
    fun gsonBuiltSnapshotStillHasAChartMap() {
        // Gson can build objects without running constructor field initialisers, so this checks
        // that chartDataMap is still present and can be written to.
        val fromServer = Gson().fromJson("""{"Commkey":"TWC00"}""", MarketIndexInfo::class.java)

        // The constructor takes names (lowestPrice, date, volumn) that differ from the properties
        // read in the first test.
        fromServer.chartDataMap[1L] = MarketIndexInfo.ChartData(closePrice = 1, lowestPrice = 1.0, openPrice = 1.0, highestPrice = 1.0, date = 1L, volumn = 5L)

        assertEquals(1, fromServer.chartDataMap.size)
        assertEquals("TWC00", fromServer.code)
    }
}
