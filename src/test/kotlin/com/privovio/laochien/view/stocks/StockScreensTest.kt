package com.privovio.laochien.view.stocks

import android.liqi.com.library.cmoney.client.model.LoginState
import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.cmoney.client.service.requests.LoginType
import android.liqi.com.library.manager.SharedManager
import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.charts.CombinedChart
import com.google.android.material.tabs.TabLayout
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.privovio.laochien.R
import com.privovio.laochien.service.LaoChienStockManger
import com.privovio.laochien.utils.ConditionFilterHelper
import com.privovio.laochien.view.MainActivity
import com.privovio.laochien.view.MainFragment
import com.privovio.laochien.view.choose_stacks.ChooseStockMainFragment
import com.privovio.laochien.view.stocks.analysis.AnalysisContentAdapter
import com.privovio.laochien.view.stocks.analysis.LaochienAnalysisFragment
import com.privovio.laochien.view.market_index.MarketIndexMainActivity
import com.privovio.laochien.view.market_index.MarketIndexKLineFragment
import com.privovio.laochien.view.market_index.MarketIndexMainFragment
import com.privovio.laochien.view.market_index.MarketIndexTrendFragment
import com.privovio.laochien.view.stocks.stockdetail.StockDetailActivity
import com.privovio.laochien.view.stocks.stockdetail.StockDetailFragment
import com.privovio.laochien.view.stocks.stockdetail.dividend.DividendFragment
import com.privovio.laochien.view.stocks.stockdetail.dividend.eps.EPSFragment
import com.privovio.laochien.view.stocks.stockdetail.kchart.KChartFragment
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
import standin.StandInServer

/** Runs under the app's own Application, which joins the modules as at start; the member signs in first. */
@RunWith(RobolectricTestRunner::class)
class StockScreensTest {

    @Before
    fun setUp() {
        StandInServer.start()
        var state: LoginState? = null
        UserService.instance.login(LoginType.NormalLogin("member@example.com", "standin-pass")).take(1).subscribe { state = it.get() }
        waitUntil("sign in") { state != null }
        assertEquals(LoginState.SUCCESS, state)
    }

    @After
    fun tearDown() {
        stopKoin()
        UserService.instance.clear()
        SharedManager.instance.clearSharedInstances()
    }

    private fun waitUntil(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private inline fun <reified T : Fragment> Fragment.child(): T = childFragmentManager.fragments.filterIsInstance<T>().first()

    @Test
    fun stockDetailShowsTheKLineAndTheProfitTab() {
        val app = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(StockDetailActivity::class.java, StockDetailActivity.createIntent(app, "2330")).setup().get()
        val detail = activity.supportFragmentManager.fragments.filterIsInstance<StockDetailFragment>().first()
        waitUntil("detail tabs") { detail.childFragmentManager.fragments.size == 9 }

        val kChart = detail.child<KChartFragment>()
        assertFalse(kChart.isHidden)
        waitUntil("day K bars") { (kChart.view?.findViewById<CombinedChart>(R.id.kLineCombinedChart)?.data?.candleData?.entryCount ?: 0) > 0 }

        val tabs = detail.requireView().findViewById<TabLayout>(R.id.insideTabLayout)!!
        assertEquals("獲利", tabs.getTabAt(7)!!.text.toString())
        tabs.getTabAt(7)!!.select()
        shadowOf(Looper.getMainLooper()).idle()
        val dividend = detail.child<DividendFragment>()
        assertFalse(dividend.isHidden)
        assertTrue(kChart.isHidden)
        waitUntil("EPS pages") { dividend.childFragmentManager.fragments.size == 3 }
        val eps = dividend.child<EPSFragment>()
        waitUntil("EPS rows of 2330") { (eps.view?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter?.itemCount ?: 0) > 0 }
    }

    @Test
    fun marketIndexScreenShowsTheTaiexQuoteAndItsDayK() {
        val activity = Robolectric.buildActivity(MarketIndexMainActivity::class.java).setup().get()
        val main = activity.supportFragmentManager.fragments.filterIsInstance<MarketIndexMainFragment>().first()
        waitUntil("index pages") { main.childFragmentManager.fragments.any { it is MarketIndexTrendFragment } }
        val trend = main.child<MarketIndexTrendFragment>()
        fun content(id: Int) = trend.view?.findViewById<android.view.View>(id)?.findViewById<TextView>(R.id.textView_content)?.text?.toString()
        waitUntil("TAIEX quote") { content(R.id.titleContent_prevClose).let { it != null && it != "-" && it.isNotEmpty() } }
        assertNotEquals("-", content(R.id.titleContent_open))

        main.requireView().findViewById<TabLayout>(R.id.insideTabLayout)!!.getTabAt(1)!!.select()
        shadowOf(Looper.getMainLooper()).idle()
        val kLine = main.child<MarketIndexKLineFragment>()
        assertFalse(kLine.isHidden)
        waitUntil("TAIEX day K") { (kLine.view?.findViewById<CombinedChart>(R.id.kChart)?.data?.candleData?.entryCount ?: 0) > 0 }
    }

    @Test
    fun screenerListsTheStocksThatPassTheSavedFilter() {
        // What the launch screen's remote-config fetch leaves for the marquee banner.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf("marqueeContent" to "{\"text\":\"\",\"link\":\"\"}"))
        ConditionFilterHelper.instance.initSetting()
        var loaded: Boolean? = null
        LaoChienStockManger.instance.loadInitData().take(1).subscribe { loaded = it }
        waitUntil("market data") { loaded != null }
        assertEquals(true, loaded)

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val main = activity.supportFragmentManager.fragments.filterIsInstance<MainFragment>().first()
        waitUntil("screener") { main.childFragmentManager.fragments.any { it is ChooseStockMainFragment } }
        val screener = main.child<ChooseStockMainFragment>()
        waitUntil("screener tables") { screener.childFragmentManager.fragments.any { it is LaochienAnalysisFragment } }
        val analysis = screener.child<LaochienAnalysisFragment>()
        waitUntil("screened rows") {
            (analysis.view?.findViewById<RecyclerView>(R.id.recyclerView_content)?.adapter?.itemCount ?: 0) > 0
        }
        val rows = (analysis.requireView().findViewById<RecyclerView>(R.id.recyclerView_content).adapter as AnalysisContentAdapter).list
        assertTrue(screener.viewModel.filteredData.value!!.containsAll(rows.map { it.code }))
    }
}
