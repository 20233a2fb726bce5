/*
 * Opens the app's own stock, index, screener and search screens on Robolectric and checks what
 * they show against the data in StandInServer.store. Where a figure is derived, the expected value
 * is rebuilt from the store through Tables. detailOf builds StockDetailActivity and waits for its
 * nine tab fragments. tab selects one of them and returns the visible child. openScreener primes
 * remote config, the filter settings and the market data before starting MainActivity. Every wait
 * goes through waitUntil, which idles the main looper and fails with a named timeout. tearDown
 * closes any main screen, stops Koin and clears the member.
 */
package com.privovio.laochien.view.stocks

import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.manager.SharedManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.CombinedChart
import com.github.mikephil.charting.charts.LineChart
import com.google.android.material.tabs.TabLayout
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.JsonParser
import com.privovio.laochien.AppScreens
import com.privovio.laochien.R
import com.privovio.laochien.service.LaoChienStockManger
import com.privovio.cunstomgroup.page.search.SearchActivity
import com.privovio.laochien.utils.ConditionFilterHelper
import com.privovio.laochien.view.MainActivity
import com.privovio.laochien.view.MainFragment
import com.privovio.laochien.view.choose_stacks.ChooseStockMainFragment
import com.privovio.laochien.view.custom.MarqueeAnnouncement
import com.privovio.laochien.view.custom.SortButton
import com.privovio.laochien.view.custom.StockPriceTitleTextView
import com.privovio.laochien.view.stocks.business.BusinessRevenueFragment
import com.privovio.laochien.view.stocks.analysis.AnalysisContentAdapter
import com.privovio.laochien.view.stocks.analysis.LaochienAnalysisFragment
import com.privovio.laochien.view.stocks.filter.FilterMonitorTarget
import com.privovio.laochien.view.market_index.MarketIndexMainActivity
import com.privovio.laochien.view.market_index.MarketIndexKLineFragment
import com.privovio.laochien.view.market_index.MarketIndexMainFragment
import com.privovio.laochien.view.market_index.MarketIndexTrendFragment
import com.privovio.laochien.view.stocks.stockdetail.StockDetailActivity
import com.privovio.laochien.view.stocks.stockdetail.StockDetailFragment
import com.privovio.laochien.view.stocks.stockdetail.basicinfo.BasicInfoFragment
import com.privovio.laochien.view.stocks.stockdetail.dividend.DividendFragment
import com.privovio.laochien.view.stocks.stockdetail.dividend.eps.EPSFragment
import com.privovio.laochien.view.stocks.stockdetail.dividend.roe.ROEFragment
import com.privovio.laochien.view.stocks.stockdetail.kchart.KChartFragment
import com.privovio.laochien.view.stocks.stockdetail.large_trader_trade.LargeTraderTradeFragment
import com.privovio.laochien.view.stocks.stockdetail.stock_rights.StockRightsFragment
import com.privovio.laochien.view.stocks.stockdetail.trend.StockTrendFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.text.DecimalFormat
import standin.Call
import standin.StandInServer
import standin.Tables

/** Runs under the app's own Application, which joins the modules as at start; the member signs in first. */
@RunWith(RobolectricTestRunner::class)
class StockScreensTest {

    @Before
    fun setUp() {
        // Each test starts signed in through AppScreens.signIn.
        AppScreens.signIn()
    }

    /** A main screen left open would take the app-wide links (App.redirectURLSubject) of later tests. */
    private var mainScreen: ActivityController<MainActivity>? = null

    @After
    fun tearDown() {
        // Only openScreener sets mainScreen, so the other tests skip this line.
        mainScreen?.pause()?.stop()?.destroy()
        stopKoin()
        UserService.instance.clear()
        SharedManager.instance.clearSharedInstances()
    }

    /**
     * Unlike the waitFor of the other files, this one fails after 20 seconds with a message naming
     * what was awaited.
     */
    private fun waitUntil(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /**
     * Takes the first child fragment of type T and throws if there is none yet, so callers wait
     * for the children first.
     */
    private inline fun <reified T : Fragment> Fragment.child(): T = childFragmentManager.fragments.filterIsInstance<T>().first()

    /** The stock's detail screen as the stock tag and search open it, with its nine tabs made. */
    private fun detailOf(code: String): StockDetailFragment {
        val app = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(StockDetailActivity::class.java, StockDetailActivity.createIntent(app, code)).setup().get()
        val detail = activity.supportFragmentManager.fragments.filterIsInstance<StockDetailFragment>().first()
        // All nine tab fragments are created up front, and each tab then only shows or hides its
        // own.
        waitUntil("detail tabs") { detail.childFragmentManager.fragments.size == 9 }
        return detail
    }

    private inline fun <reified T : Fragment> StockDetailFragment.tab(index: Int): T {
        requireView().findViewById<TabLayout>(R.id.insideTabLayout)!!.getTabAt(index)!!.select()
        shadowOf(Looper.getMainLooper()).idle()
        // The returned tab must be the visible one, so a wrong index fails here.
        return child<T>().also { assertFalse(it.isHidden) }
    }

    /** The list's row at the position as its adapter binds it. */
    private fun RecyclerView.row(position: Int): View {
        val adapter = adapter!!
        @Suppress("UNCHECKED_CAST")
        val typed = adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // Creates and binds a holder directly from the adapter, so any position can be read
        // whether or not it is on screen. The cast lets createViewHolder and bindViewHolder be
        // called on an adapter of unknown type.
        return typed.createViewHolder(this, typed.getItemViewType(position)).also { typed.bindViewHolder(it, position) }.itemView
    }

    /**
     * A missing list or adapter counts as 0 rows, so the waits keep polling.
     */
    private fun RecyclerView?.rows() = this?.adapter?.itemCount ?: 0

    private fun View.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    private fun View.content(id: Int) = findViewById<View>(id)!!.text(R.id.tv_content)

    /**
     * The value is parsed as a Double, so a placeholder that is not a number throws.
     */
    private fun View.title(id: Int) = findViewById<View>(id)!!.text(R.id.textView_content).toDouble()

    @Test
    fun stockDetailShowsTheKLineAndTheProfitTab() {
        val detail = detailOf("2330")

        val kChart = detail.child<KChartFragment>()
        assertFalse(kChart.isHidden)
        // The K-line tab is the default and shows on open; it is done once candles are drawn.
        waitUntil("day K bars") { (kChart.view?.findViewById<CombinedChart>(R.id.kLineCombinedChart)?.data?.candleData?.entryCount ?: 0) > 0 }

        val tabs = detail.requireView().findViewById<TabLayout>(R.id.insideTabLayout)!!
        assertEquals("獲利", tabs.getTabAt(7)!!.text.toString())
        tabs.getTabAt(7)!!.select()
        shadowOf(Looper.getMainLooper()).idle()
        val dividend = detail.child<DividendFragment>()
        assertFalse(dividend.isHidden)
        // Selecting the profit tab hides the K-line fragment instead of removing it.
        assertTrue(kChart.isHidden)
        // The profit tab holds three pages, and the EPS page is read once all three exist.
        waitUntil("EPS pages") { dividend.childFragmentManager.fragments.size == 3 }
        val eps = dividend.child<EPSFragment>()
        waitUntil("EPS rows of 2330") { eps.view?.findViewById<RecyclerView>(R.id.recyclerView).rows() >= 4 }
        val list = eps.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        val quarters = (0 until 4).map { list.row(it).text(R.id.eps_textView).toDouble() }
        // At least two different quarterly values, so the list is not one figure repeated.
        assertTrue("EPS per quarter: $quarters", quarters.distinct().size > 1)
        // store.json gives 2330 a yearly EPS of 9.2; its four quarters come near it.
        assertEquals(9.2, quarters.sum(), 0.5)
    }

    @Test
    fun roePageDividesNetIncomeByTheAverageOfTwoEquities() {
        val dividend = detailOf("2330").tab<DividendFragment>(7)
        waitUntil("ROE page") { dividend.childFragmentManager.fragments.size == 3 }
        val roe = dividend.child<ROEFragment>()
        waitUntil("ROE rows of 2330") { roe.view?.findViewById<RecyclerView>(R.id.recyclerView).rows() > 0 }
        // Builds the ROE table straight from the store for these request parameters, to derive the
        // expected figure independently of the page.
        val table = Tables.dtNo(StandInServer.store, Call("", "", mapOf("DtNo" to "13082613",
            "ParamStr" to "AssignID=2330;DTMode=0;DTRange=21;DTOrder=1;"), null, emptySet()))
        // Columns: date, net income, non-controlling interest, total equity, shareholders' equity; newest first.
        val (row0, row1) = JsonParser.parseString(table.getBody()!!.readUtf8()).asJsonObject["Data"].asJsonArray.map { it.asJsonArray }
        // Net income over the average of the two newest equities, as a percentage. For example, an
        // income of 10 with equities of 45 and 55 gives 200 × 10 / 100 = 20.
        val expected = 200 * row0[1].asDouble / (row0[3].asDouble + row1[3].asDouble)
        val shown = roe.requireView().findViewById<RecyclerView>(R.id.recyclerView).row(0).text(R.id.roe_textView).toDouble()
        assertEquals(expected, shown, 0.01)
    }

    @Test
    fun insiderTabShowsTheLargeHoldersWeeks() {
        val trades = detailOf("2330").tab<LargeTraderTradeFragment>(3)
        // More than 20 weekly rows must load before the newest row is read.
        waitUntil("insider weeks") { trades.view?.findViewById<RecyclerView>(R.id.recyclerView).rows() > 20 }
        val latest = trades.requireView().findViewById<RecyclerView>(R.id.recyclerView).row(0)
        // The newest week: 2330's close and the share that holders of over 400 lots hold in store.json.
        assertEquals("580.0", latest.text(R.id.tv_close))
        // Row 0 is the newest week, built with row() so it need not be on screen.
        assertEquals("86.2", latest.text(R.id.tv_overLotConsolidationRatio))
    }

    @Test
    fun shareholdingTabShowsHolderRatiosAndCounts() {
        val rights = detailOf("2330").tab<StockRightsFragment>(4)
        waitUntil("holder weeks") { rights.view?.findViewById<RecyclerView>(R.id.recyclerView).rows() > 20 }
        val latest = rights.requireView().findViewById<RecyclerView>(R.id.recyclerView).row(0)
        // A stock above 200 shows the holders of over 100 lots: 90.1 % of the lots and 6300 holders in store.json.
        assertEquals("90.10", latest.text(R.id.tv_largeInvestorLotConsolidationRatio))
        // The small holders' share is the remainder, 100 − 90.10 = 9.90.
        assertEquals("9.90", latest.text(R.id.tv_smallInvestorsLotConsolidationRatio))
        val counts = rights.requireView().findViewById<BarChart>(R.id.middle_combinedChart).data.getDataSetByIndex(0)
        // The bar chart's last entry is the newest week's holder count.
        assertEquals(6300f, counts.getEntryForIndex(counts.entryCount - 1).y)
    }

    @Test
    fun basicInfoTabShowsTheCompany() {
        val info = detailOf("2330").tab<BasicInfoFragment>(8)
        waitUntil("company facts") { info.view?.content(R.id.name) == "台積電" }
        val view = info.requireView()
        assertEquals("半導體", view.content(R.id.category))
        // Listed in 1994, book value 140 against the close of 580, in store.json.
        assertEquals("32", view.content(R.id.listed_stock_year))
        // Price to book is 580 / 140 = 4.142…, shown as 4.14.
        assertEquals("4.14", view.content(R.id.pbRatio))
        assertEquals("150394.0", view.content(R.id.market_cap))
    }

    @Test
    fun trendTabDrawsTheDaysMinutes() {
        val trend = detailOf("2330").tab<StockTrendFragment>(0)
        // The chart's data is re-read on each call because it is replaced once the minutes load.
        fun line() = trend.view?.findViewById<LineChart>(R.id.chart_line)?.data?.getDataSetByIndex(0)
        waitUntil("the day's minutes") { (line()?.entryCount ?: 0) > 0 }
        val prices = (0 until line()!!.entryCount).map { line()!!.getEntryForIndex(it).y.toDouble() }
        val view = trend.requireView()
        // Open or closed, the line starts at the open and stays within the high and low the screen shows.
        assertEquals(view.title(R.id.titleContent_open), prices.first(), 0.01)
        assertTrue(prices.maxOrNull()!! <= view.title(R.id.titleContent_highest) + 0.01)
        // The 0.01 margin allows for rounding in the displayed high and low.
        assertTrue(prices.minOrNull()!! >= view.title(R.id.titleContent_lowest) - 0.01)
    }

    @Test
    fun trendTitleSaysAStockOffTheDayTradeListCannotBeDayTraded() {
        val trend = detailOf("2882").tab<StockTrendFragment>(0)
        waitUntil("the title of 2882") { trend.view?.findViewById<TextView>(R.id.tv_title)?.text?.isNotEmpty() == true }
        // The title starts with the no-day-trade label and its separator.
        assertTrue(trend.requireView().text(R.id.tv_title).startsWith("不可當沖  /  "))
    }

    @Test
    fun marketIndexScreenShowsTheTaiexQuoteAndItsDayK() {
        val activity = Robolectric.buildActivity(MarketIndexMainActivity::class.java).setup().get()
        val main = activity.supportFragmentManager.fragments.filterIsInstance<MarketIndexMainFragment>().first()
        waitUntil("index pages") { main.childFragmentManager.fragments.any { it is MarketIndexTrendFragment } }
        val trend = main.child<MarketIndexTrendFragment>()
        fun content(id: Int) = trend.view?.findViewById<android.view.View>(id)?.findViewById<TextView>(R.id.textView_content)?.text?.toString()
        // The quote is ready once the previous close is neither empty nor "-".
        waitUntil("TAIEX quote") { content(R.id.titleContent_prevClose).let { it != null && it != "-" && it.isNotEmpty() } }
        assertNotEquals("-", content(R.id.titleContent_open))
        // The day's rising and falling stocks in store.json, and the day's minutes.
        assertEquals("512", content(R.id.titleContent_upQty))
        assertEquals("371", content(R.id.titleContent_downQty))
        waitUntil("TAIEX minutes") { (trend.view?.findViewById<LineChart>(R.id.chart_line)?.data?.entryCount ?: 0) > 0 }

        // Tab 1 switches to the day K; as on the stock screen, the earlier page is hidden rather
        // than removed.
        main.requireView().findViewById<TabLayout>(R.id.insideTabLayout)!!.getTabAt(1)!!.select()
        shadowOf(Looper.getMainLooper()).idle()
        val kLine = main.child<MarketIndexKLineFragment>()
        assertFalse(kLine.isHidden)
        waitUntil("TAIEX day K") { (kLine.view?.findViewById<CombinedChart>(R.id.kChart)?.data?.candleData?.entryCount ?: 0) > 0 }
    }

    @Test
    fun stockHeaderShowsTheStoresPrice() {
        val app = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(StockDetailActivity::class.java, StockDetailActivity.createIntent(app, "2330")).setup().get()
        val price = activity.findViewById<StockPriceTitleTextView>(R.id.stockPriceTitle)!!.findViewById<TextView>(R.id.tv_price)
        // The stand-in's price of the moment: the last close, or while Taiwan's market is open the minute's price.
        fun quote() = DecimalFormat("##0.00").format(Tables.intraday(StandInServer.store, StandInServer.store.stocks.getValue("2330")).last().close)
        waitUntil("the quote of 2330") { price.text.toString() == quote() }
    }

    @Test
    fun addToGroupFromStockDetailAddsTheStockToAGroup() {
        // The server-side group is changed directly by the test, so its items are saved here and
        // restored in the finally block.
        val group = StandInServer.store.groups.first { it.guid == UserService.instance.guid && it.docName == "自選股1" }
        val items = group.items
        try {
            val app = RuntimeEnvironment.getApplication()
            val activity = Robolectric.buildActivity(StockDetailActivity::class.java, StockDetailActivity.createIntent(app, "6547")).setup().get()
            // The add button acts on the member's groups, so they must be loaded first.
            waitUntil("the member's groups") { activity.getCustomGroupData().isNotEmpty() }
            val add = activity.findViewById<android.view.View>(R.id.iv_add_stock)!!
            assertTrue(add.isShown)
            add.performClick()
            waitUntil("the add-to-group dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
            val rows = ShadowDialog.getLatestDialog().findViewById<LinearLayout>(com.privovio.cunstomgroup.R.id.dialog_group_container)!!
            (0 until rows.childCount).map { rows.getChildAt(it) }
                .first { it.findViewById<TextView>(com.privovio.cunstomgroup.R.id.group_name_textView)!!.text == "自選股1" }
                .performClick()
            // Success is read from the server's copy of the group, not from the screen.
            waitUntil("6547 in the server's group") { group.items.contains("6547") }
        } finally {
            group.items = items
        }
    }

    /** Opens the main screen on the screener, with what the launch and preload screens leave. */
    private fun openScreener(): ChooseStockMainFragment {
        // What the launch screen's remote-config fetch leaves for the marquee banner.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf("marqueeContent" to "{\"text\":\"\",\"link\":\"\"}"))
        // Filter settings are initialised before the screener reads them.
        ConditionFilterHelper.instance.initSetting()
        var loaded: Boolean? = null
        // Market data is loaded ahead of the screen, which expects it to be present when it opens.
        LaoChienStockManger.instance.loadInitData().take(1).subscribe { loaded = it }
        waitUntil("market data") { loaded != null }
        assertEquals(true, loaded)

        // Kept in mainScreen so that tearDown can close it.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().also { mainScreen = it }.get()
        val main = activity.supportFragmentManager.fragments.filterIsInstance<MainFragment>().first()
        waitUntil("screener") { main.childFragmentManager.fragments.any { it is ChooseStockMainFragment } }
        return main.child()
    }

    @Test
    fun chipAnalysisHeadersSortTheColumnsTheyName() {
        val screener = openScreener()
        // Tab 2 is the chip page, which is a BusinessRevenueFragment.
        screener.requireView().findViewById<TabLayout>(R.id.choose_stock_tabLayout)!!.getTabAt(2)!!.select()
        val chips = screener.child<BusinessRevenueFragment>()
        val list = chips.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil("chip rows") { (list.adapter?.itemCount ?: 0) > 1 }
        // Headers are found by walking the whole view tree, since they sit outside the list.
        val headers = views(chips.requireView()).filterIsInstance<SortButton>()
        val columns = mapOf("外資近5日買賣超" to R.id.tv_column1, "外資持股比例" to R.id.tv_column2,
            "投信近5日買賣超" to R.id.tv_column3, "投信持股比例" to R.id.tv_column4)
        columns.forEach { (title, column) ->
            Thread.sleep(300) // the headers take one tap per 250 ms
            headers.first { it.findViewById<TextView>(R.id.textView_title).text == title }.performClick()
            waitUntil("rows sorted down by $title") {
                // Only rows attached to the list are read, i.e. those on screen.
                val values = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(column).text.toString().toDouble() }
                // A header tap sorts its column from high to low.
                values.size > 1 && values == values.sortedDescending()
            }
        }
    }

    /**
     * Returns the root followed by all its descendants, depth first.
     */
    private fun views(root: android.view.View): List<android.view.View> =
        listOf(root) + ((root as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: emptyList())

    @Test
    fun dailyMarqueeShowsOnTheScreener() {
        // The marquee is switched on for this test only, and the finally block switches it off
        // again for later tests.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf("marqueeStatus" to 1L))
        try {
            val marquee = openScreener().requireView().findViewById<MarqueeAnnouncement>(R.id.marqueeAnnouncement)!!
            waitUntil("the day's marquee") { marquee.visibility == View.VISIBLE }
        } finally {
            FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf("marqueeStatus" to 0L))
        }
    }

    @Test
    fun screenerListsTheStocksThatPassTheSavedFilter() {
        val screener = openScreener()
        waitUntil("screener tables") { screener.childFragmentManager.fragments.any { it is LaochienAnalysisFragment } }
        val analysis = screener.child<LaochienAnalysisFragment>()
        // Reads the rows straight from the adapter's list; this is empty until the adapter is set.
        fun rows() = (analysis.view?.findViewById<RecyclerView>(R.id.recyclerView_content)?.adapter as AnalysisContentAdapter?)?.list.orEmpty()
        waitUntil("screened rows") { rows().isNotEmpty() }
        // As the filter page saves: day-trade stocks (all but 2882 in store.json) whose dividend yields over 3 % at the last close,
        // with the default volume floor.
        ConditionFilterHelper.instance.saveFilterSettings(ConditionFilterHelper.FilterSettings(dividend_yield = true), FilterMonitorTarget.DayTrade())
        // Saving the filter refreshes the list with no further action; the wait compares codes as
        // a set, so their order does not matter.
        waitUntil("rows of the saved filter") { rows().map { it.code }.toSet() == setOf("2317", "2454", "2603") }
        // The view model's filtered codes match what the list shows.
        assertEquals(setOf("2317", "2454", "2603"), screener.viewModel.filteredData.value!!.toSet())
    }

    @Test
    fun searchFindsTheIndexAndOpensItsScreen() {
        val screener = openScreener()
        screener.requireView().findViewById<ImageView>(R.id.search)!!.performClick()
        // The search icon's click only records an intent, so SearchActivity is built from that
        // intent here.
        val intent = shadowOf(screener.requireActivity()).nextStartedActivity
        val searchScreen = Robolectric.buildActivity(SearchActivity::class.java, intent).setup()
        val search = searchScreen.get()
        // Typing the text starts the search; no submit is needed.
        search.findViewById<EditText>(R.id.search_editText)!!.setText("加權")
        val results = search.findViewById<RecyclerView>(R.id.search_recyclerView)!!
        waitUntil("results") { results.findViewHolderForAdapterPosition(0) != null }
        val row = results.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("TWA00", row.text(R.id.search_entry_key_textView))
        row.performClick()
        // Tapping the index result starts MarketIndexMainActivity.
        assertEquals(MarketIndexMainActivity::class.java.name, shadowOf(search).nextStartedActivity.component!!.className)
        // The search screen is closed here because tearDown closes only mainScreen.
        searchScreen.pause().stop().destroy()
    }
}
