/*
 * Draws a candlestick chart with moving-average lines above a volume bar chart for a market index,
 * and writes the values of the chosen bar into text views. initOthers builds the two chart
 * managers, and bindData feeds both from the child view model's history subject, choosing weekly
 * or daily frames from the parent view model's chart type. setListeners links gestures and
 * highlights between the two charts. A long press turns highlighting on and a tap turns it off,
 * while a highlighted index goes through the child view model and comes back into
 * showHighlightValue. The parent view model is fetched in onActivityCreated and handed to the
 * child view model each time the fragment becomes visible.
 */
package com.privovio.laochien.view.market_index

import android.os.Bundle
import android.text.format.DateFormat
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.privovio.laochien.R
import com.privovio.laochien.chart.ChartSetting
import com.privovio.laochien.chart.OnChartValueHighlightListener
import com.privovio.laochien.chart.OnGestureEventListener
import com.privovio.laochien.chart.setSyncGestureListenerEachOther
import com.privovio.laochien.chart.setSyncHighlightEachOther
import com.privovio.laochien.chart.barchart.VolumeChartManager
import com.privovio.laochien.chart.kchart.CandleChartFrameSize
import com.privovio.laochien.chart.kchart.KChartManager
import com.privovio.laochien.chart.model.MAChartConfig
import com.privovio.laochien.chart.model.VolumeChartConfig
import com.privovio.laochien.utils.Enums
import com.privovio.laochien.view.TemplateFragment
import com.privovio.laochien.viewModel.MarketIndexKlineViewModel
import com.privovio.laochien.viewModel.MarketIndexMainViewModel
import com.github.mikephil.charting.charts.Chart
import com.github.mikephil.charting.data.Entry
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import kotlinx.android.synthetic.main.fragment_market_index_kline.*
import kotlinx.android.synthetic.main.fragment_market_index_kline.view.*
import kotlin.math.roundToInt

class MarketIndexKLineFragment : TemplateFragment() {

    override fun setViews(view: View) {}

    private lateinit var viewModel: MarketIndexKlineViewModel

    private lateinit var mainViewModel: MarketIndexMainViewModel

    private lateinit var kChartManager: KChartManager

    private lateinit var volumeChartManager: VolumeChartManager

    /**
     * X value of the last highlighted entry, set when a value is selected and reset to null
     * whenever highlights are cancelled.
     */
    private var prevHighlightX: Float? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Built directly rather than through ViewModelProviders, so each onActivityCreated call
        // creates a new instance.
        viewModel = MarketIndexKlineViewModel()
        // parentFragment!! throws if this fragment is not nested in a parent fragment, and it
        // shares that parent's view model.
        mainViewModel = ViewModelProviders.of(parentFragment!!).get(MarketIndexMainViewModel::class.java)
    }

    override fun setListeners(view: View) {
        // Only the cancel callback acts, clearing highlights on both charts; the scroll callbacks
        // are left empty.
        setSyncGestureListenerEachOther(arrayOf<Chart<*>>(view.kChart, view.barChart), object : OnGestureEventListener {
            override fun onCancelHighlight() {
                cancelAllHighLight()
            }

            override fun onScrollMiddle() {

            }

            override fun onScrollLeftEnd() {

            }

            override fun onScrollRightEnd() {

            }
        })

        setSyncHighlightEachOther(arrayOf<Chart<*>>(view.kChart, view.barChart), object : OnChartValueHighlightListener {
            override fun chartValueSelected(tag: Int, index: Int, e: Entry?) {
                // A negative index leaves the view model and prevHighlightX untouched.
                if (index < 0) {
                    return
                }
                // The text views are filled by the highlightedIndex observer in bindData, not
                // here.
                viewModel.onValueHighlighted(index)
                prevHighlightX = e?.x
            }
        })

        view.kChart.setEnableHighlightListener()
        view.barChart.setEnableHighlightListener()
    }

    override fun initOthers(view: View) {
        val kBarChart = view.kChart
        // The MA periods 5, 20 and 60 match the ma5Entries, ma20Entries and ma60Entries lists read
        // in showHighlightValue.
        kChartManager = KChartManager(
                kBarChart,
                arrayListOf(
                        MAChartConfig(5, ChartSetting.getMaColor1()),
                        MAChartConfig(20, ChartSetting.getMaColor2()),
                        MAChartConfig(60, ChartSetting.getMaColor3())
                )
        )

        val volumeChart = view.barChart
        val volumeConfig = VolumeChartConfig(ChartSetting.barColor)
        volumeChartManager = VolumeChartManager(volumeChart, volumeConfig)
    }

    override fun bindData() {
        // Each new data set first clears any highlight, because an index chosen on the old data
        // may not fit the new one.
        viewModel.subjectHistoryChartData.observeOn(AndroidSchedulers.mainThread()).subscribe {
            cancelAllHighLight()

            // WEEK selects weekly frames; a null value or any other type falls back to daily
            // frames.
            val frameSize = when (mainViewModel.relayChartType.value) {
                Enums.KChartType.WEEK -> CandleChartFrameSize.Week
                else -> CandleChartFrameSize.Day
            }
            kChartManager.setData(frameSize, it)
            volumeChartManager.setData(it)
        }.addTo(disposable)

        // Null indexes are skipped, so nothing is redrawn when no value is highlighted.
        viewModel.highlightedIndex.observe(this, Observer { it?.let { index -> showHighlightValue(index) } })
    }

    private fun showHighlightValue(index: Int) {
        viewModel.subjectHistoryChartData.value?.let {
            // When the entry at this index is null, the bar and volume text keep their previous
            // values.
            it[index]?.let {
                tv_kbar_value.text = getString(R.string.indexes_kbar_value,
                        DateFormat.format("yyyy/MM/dd", it.timestamp),
                        String.format("%.2f", it.open),
                        String.format("%.2f", it.high),
                        String.format("%.2f", it.low),
                        String.format("%.2f", it.close))

                // Volume is rounded to a whole number, so 1234.6 is shown as "1235".
                tv_volume_value.text = getString(R.string.indexes_volume_value, it.volume.roundToInt().toString())
            }
        }

        // ma value
        tv_ma5.text = getString(R.string.indexes_ma5_value, viewModel.ma5Entries[index].y.roundToInt().toString())
        // The MA lists are read with the same index as the history data, so they must stay aligned
        // with it.
        tv_ma20.text = getString(R.string.indexes_ma20_value, viewModel.ma20Entries[index].y.roundToInt().toString())
        tv_ma60.text = getString(R.string.indexes_ma60_value, viewModel.ma60Entries[index].y.roundToInt().toString())
    }

    /**
     * Clears the view model's highlight state, the stored x and the drawn highlights on both
     * charts; passing null to highlightValues removes every highlight.
     */
    private fun cancelAllHighLight() {
        viewModel.onValueHighlightCancel()
        prevHighlightX = null

        kChart.highlightValues(null)
        barChart.highlightValues(null)
    }

    /**
     * Tap and drag highlighting are switched together on both charts so the charts stay in step.
     */
    private fun setAllHighLightEnable(isEnable: Boolean) {
        kChart.isHighlightPerTapEnabled = isEnable
        kChart.isHighlightPerDragEnabled = isEnable

        barChart.isHighlightPerTapEnabled = isEnable
        barChart.isHighlightPerDragEnabled = isEnable
    }

    /**
     * Applied to both charts: a long press enables highlighting, and a plain click disables it and
     * clears it. Returning true consumes the long press so the click handler does not also run.
     */
    private fun View.setEnableHighlightListener() {
        setOnLongClickListener {
            setAllHighLightEnable(true)
            true
        }
        setOnClickListener {
            setAllHighLightEnable(false)
            cancelAllHighLight()
        }
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Rebinding happens on every visibility change, not only on the first one.
        viewModel.bindParentViewModel(mainViewModel)
    }

    override fun getLayoutResourceId(): Int = R.layout.fragment_market_index_kline

    companion object {
        fun newInstance(): MarketIndexKLineFragment {
            return MarketIndexKLineFragment()
        }
    }
}
