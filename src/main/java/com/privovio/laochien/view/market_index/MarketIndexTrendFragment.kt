/*
 * Shows the quote figures and intraday trend chart of whichever market index is selected, using a
 * MarketIndexMainViewModel shared with the parent fragment. onActivityCreated fetches that view
 * model, and bindData subscribes to it, so the view model must be set before bindData runs. Each
 * emission updates the price, count and volume cells and, when it carries data points, redraws the
 * chart through toChartTrendEntity. The subscription is added to the inherited disposable
 * container.
 */
package com.privovio.laochien.view.market_index

import android.graphics.Color
import android.liqi.com.library.cmoney.client.model.MarketIndexInfo
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import com.privovio.laochien.R
import com.privovio.laochien.chart.model.ChartData
import com.privovio.laochien.chart.model.ChartTrendEntity
import com.privovio.laochien.chart.model.ChartTrendEntityType
import com.privovio.laochien.utils.getResColor
import com.privovio.laochien.view.TemplateFragment
import com.privovio.laochien.view.custom.TitleContentView
import com.privovio.laochien.view.stocks.stockdetail.trend.TrendChartView
import com.privovio.laochien.viewModel.MarketIndexMainViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import java.text.DecimalFormat

// 大盤指數 -> 走勢
class MarketIndexTrendFragment : TemplateFragment() {

    /**
     * Scoped to the parent fragment, so this fragment sees the same relay and subjects the parent
     * drives.
     */
    private lateinit var mainViewModel: MarketIndexMainViewModel

    override fun setViews(view: View) {

    }

    override fun setListeners(view: View) {

    }

    override fun initOthers(view: View) {

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Throws if this fragment is not hosted inside another fragment.
        mainViewModel = ViewModelProviders.of(parentFragment!!).get(MarketIndexMainViewModel::class.java)
    }

    override fun bindData() {

        // switchMap drops the previous index stream whenever the type changes, so only the
        // currently selected index (TAIEX or the OTC one) reaches the UI.
        mainViewModel.relayMarketIndexType
            .switchMap { marketIndexType ->
                if (marketIndexType == MarketIndexMainViewModel.IndexType.TAIEX) {
                    mainViewModel.subjectTAIEX
                } else {
                    mainViewModel.subjectOTCIndex
                }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // Always shows two decimals: 1234.5 becomes "1234.50".
                val twoDecimals = DecimalFormat("##0.00")

                // Colors a price against the previous close: above is red, below is green, equal
                // is white. For example, with prevClose 100.0 and open 101.5 the cell shows
                // "101.50" in red.
                val setPriceAndColor = { view: TitleContentView, prevClose: Double, currentPrice: Double ->
                    view.setContent(twoDecimals.format(currentPrice))
                    if (currentPrice > prevClose) {
                        view.setContentColor(ContextCompat.getColor(view.context!!, R.color.red_ff1600))
                    }
                    else if (currentPrice < prevClose) {
                        view.setContentColor(ContextCompat.getColor(view.context!!, R.color.green_13b634))
                    }
                    else if (currentPrice == prevClose) {
                        view.setContentColor(Color.WHITE)
                    }
                }

                setPriceAndColor(requireView().findViewById(R.id.titleContent_open), it.refPrice, it.openPrice)

                // Previous close is the reference, so it is written without a comparison color.
                requireView().findViewById<TitleContentView>(R.id.titleContent_prevClose).setContent(twoDecimals.format(it.refPrice))

                setPriceAndColor(requireView().findViewById(R.id.titleContent_high), it.refPrice, it.highPrice)

                setPriceAndColor(requireView().findViewById(R.id.titleContent_low), it.refPrice, it.lowPrice)

                requireView().findViewById<TitleContentView>(R.id.titleContent_upQty).let { view ->
                    view.setContent(it.upQty.toString())
                    view.setContentColor(getResColor(R.color.red_ff1600))
                }

                requireView().findViewById<TitleContentView>(R.id.titleContent_downQty).let { view ->
                    view.setContent(it.downQty.toString())
                    view.setContentColor(getResColor(R.color.yellow_ffd22c))
                }

                requireView().findViewById<TitleContentView>(R.id.titleContent_total).let { view ->
                    view.setContent(twoDecimals.format(it.totalVolume / 1E08))
                    view.setContentColor(getResColor(R.color.yellow_ffd22c))
                }

                // With an empty map the chart is not re-initialized and keeps whatever it last
                // drew.
                if (it.chartDataMap.size > 0) {
                    requireView().findViewById<TrendChartView>(R.id.trend_chart_view).initChartData(it.toChartTrendEntity())
                }

            }.addTo(disposable)
    }

    /**
     * Builds the chart input from the map's values in their iteration order, paired with refPrice
     * as the chart's reference line.
     */
    private fun MarketIndexInfo.toChartTrendEntity() : ChartTrendEntity {
        val tChartData = arrayListOf<ChartData>()

        chartDataMap.values.map {
            // The volume division below runs on the results of copy(), not directly on the objects
            // held in chartDataMap.
            it.copy()
        }.apply {
            forEach {
                // Same 1E08 scale as the total volume cell, so chart volumes and the total agree.
                it.volume /= 100000000
            }
        }.toList().forEach {
            // ChartData takes close, low, open, high, time, volume in that order, which differs
            // from the usual open-high-low-close order.
            tChartData.add(ChartData(it.closePrice, it.lowPrice, it.openPrice, it.highPrice, it.time, it.volume))
        }

        return  ChartTrendEntity(refPrice, tChartData, ChartTrendEntityType.MARKETINDEX)
    }

    override fun getLayoutResourceId(): Int = R.layout.fragment_market_index_trend

    companion object {
        fun newInstance() : MarketIndexTrendFragment {
            return MarketIndexTrendFragment()
        }
    }

}
