/*
 * Shows a stock's latest quote and its intraday trend chart, and refreshes them each time the
 * shared StockDetailViewModel emits. onActivityCreated takes the ViewModel from the parent
 * fragment. bindData then subscribes to its SymbolStockDetail stream and its title text, and adds
 * both subscriptions to disposable. Each quote colors the ask, bid, open, high and low prices
 * against the reference price, fills in volume and amplitude, and rebuilds the chart through
 * toChartTrendEntity when chart points exist.
 */
package com.privovio.laochien.view.stocks.stockdetail.trend

import android.graphics.Color
import android.liqi.com.library.cmoney.client.model.SymbolStockDetail
import android.liqi.com.library.extension.toDecimalFormat
import android.liqi.com.library.extension.toDoubleSafely
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.privovio.laochien.R
import com.privovio.laochien.chart.model.ChartData
import com.privovio.laochien.chart.model.ChartTrendEntity
import com.privovio.laochien.view.TemplateFragment
import com.privovio.laochien.view.custom.TitleContentView
import com.privovio.laochien.utils.getResColor
import com.privovio.laochien.viewModel.StockDetailViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import java.text.DecimalFormat

class StockTrendFragment : TemplateFragment() {
    companion object {
        fun newInstance(): StockTrendFragment {
            return StockTrendFragment()
        }
    }

    /**
     * Assigned in onActivityCreated. bindData reads it, so if bindData runs before that assignment
     * it throws UninitializedPropertyAccessException.
     */
    private lateinit var stockDetailViewModel: StockDetailViewModel

    override fun getLayoutResourceId(): Int {
        return R.layout.fragment_stock_trend
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Scoped to the parent fragment, so this fragment gets the same instance as the parent and
        // as any sibling that asks the same way.
        stockDetailViewModel =
            ViewModelProvider(requireParentFragment()).get(StockDetailViewModel::class.java)
    }

    override fun initOthers(view: View) {
    }

    override fun bindData() {
        // Moves to the main thread before any view is touched, because views may only be changed
        // on that thread.
        stockDetailViewModel.relaySymbolStockDetail
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // A missing or unparsable reference price becomes null, which sends all five
                // prices below to the white, unformatted branch.
                val refPrice = it.refPrice?.toDoubleOrNull()
                val open = it.open?.toDoubleOrNull()

                val decimalFormat = DecimalFormat("##0.00")
                // Local extension. When both prices are known, it shows the target as ##0.00 and
                // colors it red above the reference, green below it and white when equal; with
                // reference 100.0 and target 101.5 it shows 101.50 in red. When either price is
                // null, it shows white text with the target's plain toString, or null content if
                // the target is missing.
                fun TitleContentView.setPriceAndColorByRef(refPrice: Double?, targetPrice: Double?) {
                    if (refPrice != null && targetPrice != null) {
                        setContent(decimalFormat.format(targetPrice))
                        if (targetPrice > refPrice) {
                            setContentColor(
                                ContextCompat.getColor(requireContext(), R.color.red_ff1600))
                        } else if (targetPrice < refPrice) {
                            setContentColor(
                                ContextCompat.getColor(requireContext(), R.color.green_13b634))
                        } else if (targetPrice == refPrice) {
                            setContentColor(Color.WHITE)
                        }
                    } else {
                        setContentColor(Color.WHITE)
                        setContent(targetPrice?.toString())
                    }
                }

                requireView().findViewById<TitleContentView>(R.id.titleContent_soldOut)
                    .setPriceAndColorByRef(refPrice, it.askPrice1?.toDoubleOrNull())
                requireView().findViewById<TitleContentView>(R.id.titleContent_buyIn)
                    .setPriceAndColorByRef(refPrice, it.bidPrice1?.toDoubleOrNull())
                requireView().findViewById<TitleContentView>(R.id.titleContent_open)
                    .setPriceAndColorByRef(refPrice, open)
                requireView().findViewById<TitleContentView>(R.id.titleContent_highest)
                    .setPriceAndColorByRef(refPrice, it.high?.toDoubleOrNull())
                requireView().findViewById<TitleContentView>(R.id.titleContent_lowest)
                    .setPriceAndColorByRef(refPrice, it.low?.toDoubleOrNull())

                // Total volume and amplitude are always shown in yellow and quantity in white,
                // whatever the price direction.
                requireView().findViewById<TitleContentView>(R.id.titleContent_totalVolume)
                    .setContentColor(getResColor(R.color.yellow_ffd22c))
                requireView().findViewById<TitleContentView>(R.id.titleContent_ratioUpDown)
                    .setContentColor(getResColor(R.color.yellow_ffd22c))

                requireView().findViewById<TitleContentView>(R.id.titleContent_qty)
                    .setContentColor(Color.WHITE)
                requireView().findViewById<TitleContentView>(R.id.titleContent_qty)
                    .setContent(it.volume)
                requireView().findViewById<TitleContentView>(R.id.titleContent_totalVolume)
                    .setContent(it.totalVolume)
                // The result of calculateAmplitude is formatted to two decimals and a percent sign
                // is added.
                requireView().findViewById<TitleContentView>(R.id.titleContent_ratioUpDown)
                    .setContent(it.calculateAmplitude().toDecimalFormat("##0.00") + "%")

                // The chart is rebuilt only when points exist, so an emission without chart data
                // leaves the previous chart in place.
                if (it.getChartData().size > 0) {
                    val trendChartView = requireView().findViewById<TrendChartView>(R.id.trend_chart_view)
                    trendChartView.initChartData(it.toChartTrendEntity())
                }
            }.addTo(disposable)

        stockDetailViewModel.titleText
            .subscribe {
                requireView().findViewById<TextView>(R.id.tv_title)
                    .text = it
            }.addTo(disposable)
    }

    private fun SymbolStockDetail.toChartTrendEntity(): ChartTrendEntity {
        val chartData = arrayListOf<ChartData>()
        this.getChartData().forEach {
            chartData.add(
                ChartData(
                    it.closePrice.toDouble(),
                    it.lowPrice.toDouble(),
                    it.openPrice.toDouble(),
                    it.highPrice.toDouble(),
                    it.time?.toLong() ?: 0L,
                    it.volume?.toLong() ?: 0L,
                )
            )
        }
        return ChartTrendEntity(
            this.refPrice.toDouble(),
            chartData
        )
    }

    fun String?.toDouble(): Double {
        return this?.toDoubleSafely(0.0) ?: 0.0
    }

    override fun setViews(view: View) {
    }

    override fun setListeners(view: View) {
    }
}
