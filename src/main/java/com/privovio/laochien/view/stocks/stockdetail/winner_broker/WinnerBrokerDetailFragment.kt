/*
 * Shows one broker's trading detail for one stock as three stacked, linked charts: candles with
 * 5/20/60 moving averages, volume bars, and the broker's buy-minus-sell bars, plus a text header
 * with the values for the highlighted day. Arguments from newInstance are unpacked in onCreate,
 * and the view models are created and seeded in onActivityCreated. bindData wires their data:
 * triggerFetchData starts both fetches, stateData fills the candle and volume charts through
 * setData, and filteredBrokerSaleBars fills the broker chart through setChartDataSet. Highlighting
 * stays off until a long press, is mirrored across the three charts by the sync helpers, and
 * prevHighlightX lets setData restore it after a reload.
 */
package com.privovio.laochien.view.stocks.stockdetail.winner_broker

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.liqi.com.library.cmoney.client.model.SymbolStockDetail
import android.liqi.com.library.extension.formatString
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.privovio.laochien.R
import com.privovio.laochien.chart.AxisMarkerView
import com.privovio.laochien.chart.CustomBarChartYAxisRenderer
import com.privovio.laochien.chart.OnChartValueHighlightListener
import com.privovio.laochien.chart.OnGestureEventListener
import com.privovio.laochien.chart.kchart.LineLastCombinedData
import com.privovio.laochien.chart.setSyncGestureListenerEachOther
import com.privovio.laochien.chart.setSyncHighlightEachOther
import com.privovio.laochien.utils.getResColor
import com.privovio.laochien.utils.sspToPx
import com.privovio.laochien.view.TemplateFragment
import com.privovio.laochien.view.custom.StockPriceTitleTextView
import com.privovio.laochien.view.stocks.stockdetail.kchart.InventoryChartRenderer
import com.privovio.laochien.view.stocks.stockdetail.kchart.KChartEntity
import com.privovio.laochien.viewModel.KChartViewModel
import com.privovio.laochien.viewModel.StockDetailViewModel
import com.privovio.laochien.viewModel.WinnerBrokerDetailViewModel
import com.github.mikephil.charting.charts.Chart
import com.github.mikephil.charting.charts.CombinedChart
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.CandleData
import com.github.mikephil.charting.data.CandleDataSet
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.renderer.CombinedChartRenderer
import com.github.mikephil.charting.renderer.YAxisRenderer
import io.reactivex.rxkotlin.addTo
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * 賺較賠券商 詳情
 */
class WinnerBrokerDetailFragment : TemplateFragment() {

    /**
     * Unpacked from the arguments bundle in onCreate; stays null if the bundle has no entry under
     * the key or holds another type there.
     */
    private var needInfo: BrokerDetailNeedInfo? = null
    private lateinit var viewModel: WinnerBrokerDetailViewModel
    private lateinit var stockDetailViewModel: StockDetailViewModel

    private var brokerId: String? = null
    private var stockId: String? = null
    private var stockDetail: SymbolStockDetail? = null
    private var stockName: String? = null

    /**
     * X of the last entry the sync highlight listener reported; cancelAllHighLight sets it to
     * null, and setData reads it to re-highlight the broker chart after new candle data arrives.
     */
    private var prevHighlightX: Float? = null

    companion object {
        private const val ARG_BROKER_DETAIL_INFO_KEY = "ARG_BROKER_DETAIL_INFO_KEY"

        /**
         * Stores the broker info as a Serializable under the key, so onCreate, including in a
         * recreated fragment, can read it back from arguments.
         */
        fun newInstance(needInfo: BrokerDetailNeedInfo): WinnerBrokerDetailFragment {
            val fragment = WinnerBrokerDetailFragment()
            val args = Bundle()
            args.putSerializable(ARG_BROKER_DETAIL_INFO_KEY, needInfo)
            fragment.arguments = args
            return fragment
        }
    }

    override fun getLayoutResourceId(): Int {
        return R.layout.fragment_broker_detail
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // as? yields null for a missing or differently typed value, so the fields below stay
            // null instead of throwing; the non-null asserts in onActivityCreated are where a
            // missing value fails.
            needInfo = it.getSerializable(ARG_BROKER_DETAIL_INFO_KEY) as? BrokerDetailNeedInfo
            stockId = needInfo?.stockId
            brokerId = needInfo?.brokerId
            stockDetail = needInfo?.stockDetail
            stockName = needInfo?.stockName
        }
    }

    override fun initOthers(view: View) {
    }

    override fun setViews(view: View) {
        setupCharts(view)
        // The string template renders a null name or id as the text null.
        view.findViewById<TextView>(R.id.tv_stock_name_and_code).text = "$stockName $stockId"
        view.findViewById<TextView>(R.id.tv_broker_name).text = needInfo?.brokerName
    }

    /**
     * The back button defers to the activity. The three charts are then tied together twice, once
     * for gestures and once for highlights, and each chart gets the long-press and click toggle
     * for highlighting.
     */
    override fun setListeners(view: View) {
        view.findViewById<ImageButton>(R.id.btn_back).setOnClickListener {
            activity?.onBackPressed()
        }

        // 連動 action
        setSyncGestureListenerEachOther(arrayOf<Chart<*>>(
            view.findViewById(R.id.combinedChart_k_line),
            view.findViewById(R.id.combinedChart_volume),
            view.findViewById(R.id.combinedChart_broker_over_sell)
        ), object : OnGestureEventListener {
            // A gesture that cancels the highlight on one chart clears all three charts and
            // forgets prevHighlightX.
            override fun onCancelHighlight() {
                cancelAllHighLight()
            }

            override fun onScrollMiddle() {
                // do nothing
            }

            override fun onScrollLeftEnd() {
                // do nothing
            }

            override fun onScrollRightEnd() {
                // do nothing
            }
        })

        setSyncHighlightEachOther(arrayOf<Chart<*>>(
            view.findViewById(R.id.combinedChart_k_line),
            view.findViewById(R.id.combinedChart_volume),
            view.findViewById(R.id.combinedChart_broker_over_sell)
        ), object : OnChartValueHighlightListener {
            override fun chartValueSelected(
                chartTag: Int,
                entryIndex: Int,
                e: Entry?
            ) {
                // Remembers the highlighted x so a later candle reload can restore it; a null
                // entry stores null.
                prevHighlightX = e?.x
                showHighLightValue(e)
            }
        })

        // initCombinedChart starts every chart with tap highlighting disabled; these listeners are
        // the only way shown to turn it back on.
        setEnableHighLightListener(view.findViewById(R.id.combinedChart_k_line))
        setEnableHighLightListener(view.findViewById(R.id.combinedChart_volume))
        setEnableHighLightListener(view.findViewById(R.id.combinedChart_broker_over_sell))
    }

    override fun bindData() {
        // Each emission refreshes the price title; the subscription is added to the fragment's
        // disposable container so it is disposed with it.
        stockDetailViewModel.relayMainState.subscribe {
            requireView().findViewById<StockPriceTitleTextView>(R.id.stockPriceTitle).updatePrice(
                it.price,
                it.ratioUpDownTitle,
                it.ratioUpDownState,
                it.isInStockGroup
            )
        }.addTo(disposable)

        // 交易日期
        viewModel.tradeDate.observe(this, Observer<String> {
            requireView().findViewById<TextView>(R.id.tv_trade_date).text = it
        })

        // 賺較賠 Main data
        viewModel.triggerFetchData.observe(this, Observer<Pair<String, String>> {
            // The broker data fetch takes the whole pair, while the candle and volume fetch takes
            // only its first element.
            viewModel.fetchData(it)
            viewModel.fetchKLineAndVolumeData(it.first)
        })

        // 賺較賠 k、ma、量
        viewModel.stateData.observe(this, Observer<KChartViewModel.State> {
            // Each new K-line state rebuilds the candle and volume charts from scratch.
            setData(it)
        })

        viewModel.filteredBrokerSaleBars.observe(this, Observer { data ->
            setChartDataSet(
                barEntries = data.first,
                barColors = data.second,
                chart = requireView().findViewById(R.id.combinedChart_broker_over_sell)
            )
            // After the broker bars arrive, the header shows the most recent K-line entry's
            // values, whether or not anything is highlighted.
            showLastHighlightValue()
        })
    }

    /**
     * Builds the candle chart and the volume chart from one state. On success it restores the
     * previous highlight on the broker chart, so the three charts stay aligned after a refresh.
     */
    private fun setData(state: KChartViewModel.State) {
        // or evaluates both sides. If either the candles or the volume bars are empty, both charts
        // are cleared together, so they never show mismatched days.
        if (state.kLineEntries.isEmpty() or state.middleBarEntries.isEmpty()) {
            requireView().findViewById<CombinedChart>(R.id.combinedChart_k_line).clear()
            requireView().findViewById<CombinedChart>(R.id.combinedChart_volume).clear()
        } else {
            // K線
            val candleDataSet = CandleDataSet(state.kLineEntries, "K棒").apply {
                // Candles scale against the right axis, the only axis with labels;
                // initCombinedChart hides the left axis.
                axisDependency = YAxis.AxisDependency.RIGHT
                shadowColorSameAsCandle = true
                shadowWidth = 1f
                // Falling candles use the same green, and rising candles the same red, that the
                // right-axis renderer uses for its lowest and highest labels.
                decreasingColor = Color.parseColor("#13b634")
                decreasingPaintStyle = Paint.Style.FILL
                increasingColor = Color.parseColor("#ff1600")
                increasingPaintStyle = Paint.Style.FILL
                neutralColor = Color.WHITE
                setDrawValues(false)
                setDrawHorizontalHighlightIndicator(false)
                highLightColor = getResColor(R.color.gray_424242)
                highlightLineWidth = 2f
            }

            // MAs
            val ma5Set = defaultSet(
                lineDataSet = LineDataSet(state.ma5Entries, "ma5"),
                color = Color.parseColor("#dc269a") // 粉紅色
            )
            val ma20Set = defaultSet(
                lineDataSet = LineDataSet(state.ma20Entries, "ma20"),
                color = Color.parseColor("#ffee2f")  // 黃色
            )
            val ma60Set = defaultSet(
                lineDataSet = LineDataSet(state.ma60Entries, "ma60"),
                color = Color.parseColor("#09adba")  // 青色
            )

            // All
            val candleData = LineLastCombinedData().also {
                // The candle data and the three MA lines are merged into one combined data object,
                // so they share one x axis.
                it.setData(CandleData(candleDataSet))
                it.setData(LineData(listOf(ma5Set, ma20Set, ma60Set)))
            }

            val kLineChart = requireView().findViewById<CombinedChart>(R.id.combinedChart_k_line)
            kLineChart.run {
                data = candleData
                renderer = CombinedChartRenderer(this, animator, viewPortHandler)
                // Half a unit of padding on each side keeps the first and last candles fully
                // visible. With 100 entries at x 0 to 99, the axis spans -0.5 to 99.5, and
                // moveViewToX scrolls to that right end so the newest days show first.
                xAxis.axisMinimum = -0.5f
                xAxis.axisMaximum = data.xMax + 0.5f
                moveViewToX(data.xMax + 0.5f)

                xAxis.valueFormatter = object : ValueFormatter() {
                    override fun getAxisLabel(value: Float, axis: AxisBase?): String {
                        // Axis values are treated as list indexes: 37.0 picks entry 37, while a
                        // value outside the list, such as -1.0, gives an empty label.
                        val index = value.toInt()
                        return state.kLineEntries.getOrNull(index)
                            ?.let { it.data as? KChartEntity }
                            ?.time
                            ?.formatString("MM/dd", Locale.TAIWAN) ?: ""
                    }
                }
                // At most 60 candles fit in the viewport at once; the rest are reached by
                // scrolling.
                setVisibleXRangeMaximum(60f)
                notifyDataSetChanged()
                invalidate()
            }

            // 量
            setChartDataSet(
                barEntries = state.middleBarEntries,
                barColors = state.middleBarColors,
                chart = requireView().findViewById(R.id.combinedChart_volume),
                chartType = KChartViewModel.ChartType.VOLUME
            )

            // 連動
            prevHighlightX?.let {
                // Builds a highlight at the saved x on the first data set of the broker chart's
                // first data and passes true, so the chart notifies its selection listener. This
                // step is skipped while the broker chart has no data yet.
                val h = Highlight(it, 0, 0).also { it.dataIndex = 0 }
                requireView().findViewById<CombinedChart>(R.id.combinedChart_broker_over_sell)
                    .takeIf { it.data != null }
                    ?.highlightValue(h, true)
            }
        }
    }

    /**
     * initCombinedChart runs first on all three charts, so the per-chart settings below override
     * its defaults: both bar charts drop from 7 right-axis labels to 2, and the volume chart also
     * replaces the colored right-axis renderer.
     */
    private fun setupCharts(view: View) {
        // init k chart
        view.findViewById<CombinedChart>(R.id.combinedChart_k_line).apply {
            initCombinedChart(this)
        }

        // init 量 chart
        view.findViewById<CombinedChart>(R.id.combinedChart_volume).apply {
            initCombinedChart(this)
        }

        // init 賺較賠 chart
        view.findViewById<CombinedChart>(R.id.combinedChart_broker_over_sell).apply {
            initCombinedChart(this)
        }

        view.findViewById<CombinedChart>(R.id.combinedChart_k_line).apply {
            // The crosshair marker labels the x axis with the entity's date as MM/dd, or with an
            // empty string when the view model has no entity at that index. The lambda reads
            // viewModel only when the marker draws, not while the charts are being set up.
            marker = AxisMarkerView(
                viewPortHandler = viewPortHandler,
                labelArrayProvider = { index ->
                    viewModel.fetchKChartEntity(index)
                        ?.data
                        ?.date
                        ?.let {
                            SimpleDateFormat("MM/dd", Locale.TAIWAN).format(it)
                        }.orEmpty()
                }
            )
        }

        view.findViewById<CombinedChart>(R.id.combinedChart_volume)
            .apply {
                axisRight.setLabelCount(2, true)
                // setData later installs a fresh renderer on the candle chart, but the bar charts
                // keep this one, because setChartDataSet never replaces the renderer.
                renderer = InventoryChartRenderer(this, animator, viewPortHandler)
                setRendererRightYAxis(
                    CustomBarChartYAxisRenderer(
                        viewPortHandler, axisRight, getTransformer(YAxis.AxisDependency.RIGHT)
                    )
                )
            }

        view.findViewById<CombinedChart>(R.id.combinedChart_broker_over_sell)
            .apply {
                // The broker chart keeps the green-lowest, red-highest label renderer from
                // initCombinedChart, now with only two labels.
                axisRight.setLabelCount(2, true)
                renderer = InventoryChartRenderer(this, animator, viewPortHandler)
            }
    }

    /**
     * Applies the shared look to one chart: a bottom x axis, a hidden left axis, a labelled right
     * axis, no zoom, no description or legend, and a right-axis renderer that colors labels by
     * position.
     */
    private fun initCombinedChart(combinedChart: CombinedChart) {
        combinedChart.xAxis.apply {
            position = XAxis.XAxisPosition.BOTTOM
            setDrawGridLines(true)
            setDrawAxisLine(false)
            textSize = sspToPx(requireContext(), R.dimen._8ssp)
            textColor = Color.parseColor("#424242")
            axisLineColor = Color.parseColor("#424242")
            axisLineWidth = 1f
            gridColor = Color.parseColor("#424242")
            labelCount = 2
        }

        combinedChart.axisLeft.apply {
            setDrawAxisLine(false)
            setDrawGridLines(false)
            setDrawLabels(false)
        }

        combinedChart.axisRight.apply {
            setDrawAxisLine(false)
            position = YAxis.YAxisLabelPosition.OUTSIDE_CHART

            textColor = Color.parseColor("#424242")
            textSize = 8f
            // All three charts get the same fixed right-axis width, so their plot areas are
            // equally wide and a given x sits at the same horizontal spot in each stacked chart.
            minWidth = 35f
            maxWidth = 35f
            gridColor = Color.parseColor("#424242")
            setLabelCount(7, true)
        }

        // no data 字眼
        combinedChart.setNoDataText("loading...")

        combinedChart.minOffset = 0f

        // hide right bottom desc
        combinedChart.description.isEnabled = false

        // hide legend
        combinedChart.legend.isEnabled = false
        // Tapping does not highlight until a long press enables it through setAllHighLightEnable.
        combinedChart.isHighlightPerTapEnabled = false

        // disable 雙擊 zoom
        combinedChart.isDoubleTapToZoomEnabled = false
        combinedChart.isScaleYEnabled = false
        // The y range follows only the entries currently in view, so scrolling rescales each chart
        // vertically.
        combinedChart.isAutoScaleMinMaxEnabled = true

        combinedChart.setExtraOffsets(
            sspToPx(requireContext(), R.dimen._8ssp),
            sspToPx(requireContext(), R.dimen._4ssp),
            10f,
            10f
        )

        combinedChart.setDrawMarkers(true) //啟動十字線
        combinedChart.viewPortHandler.setMaximumScaleX(10f)
        // Touch scaling is off entirely, so the charts move only by scrolling.
        combinedChart.isScaleEnabled = false

        // 右軸 label: 最低綠、最高紅、其餘灰
        val yAxisRenderer = object : YAxisRenderer(
            combinedChart.viewPortHandler,
            combinedChart.axisRight,
            combinedChart.getTransformer(YAxis.AxisDependency.RIGHT)
        ) {
            override fun drawYLabels(
                c: Canvas,
                fixedPosition: Float,
                positions: FloatArray,
                offset: Float
            ) {
                // Replaces the library's label loop so it can color labels by index. When the axis
                // disables its bottom label, the loop starts at 1, so index 0 is never reached and
                // no label is drawn green.
                val from = if (mYAxis.isDrawBottomYLabelEntryEnabled) {
                    0
                } else {
                    1
                }
                // With the 7 forced labels and both ends enabled, from is 0 and to is 7: label 0
                // (the lowest) is green, label 6 (the highest) is red, and labels 1 to 5 are gray.
                val to =
                    if (mYAxis.isDrawTopYLabelEntryEnabled)
                        mYAxis.mEntryCount
                    else
                        mYAxis.mEntryCount - 1

                // draw
                for (i in from until to) {
                    val text = mYAxis.getFormattedLabel(i)
                    if (i == 0) {
                        mAxisLabelPaint.color = Color.parseColor("#13b634")
                    } else if (i == to - 1) {
                        mAxisLabelPaint.color = Color.parseColor("#ff1600")
                    } else {
                        mAxisLabelPaint.color = Color.parseColor("#7b7b7b")
                    }
                    // positions holds x,y pairs, so slot i*2+1 is the y coordinate for label i.
                    c.drawText(
                        text,
                        fixedPosition,
                        positions[i * 2 + 1] + offset,
                        mAxisLabelPaint
                    )
                }
            }
        }

        // Installed on every chart; setupCharts later swaps it out on the volume chart.
        combinedChart.rendererRightYAxis = yAxisRenderer
    }

    /**
     * Rebuilds one bar chart from entries and per-bar colors. chartType matters only for VOLUME,
     * which pins the axis floor at zero.
     */
    private fun setChartDataSet(
        barEntries: List<BarEntry>,
        barColors: List<Int>,
        chart: CombinedChart,
        chartType: KChartViewModel.ChartType? = null
    ) {
        // Clearing first means an empty list leaves the chart blank with its no-data text instead
        // of stale bars.
        chart.clear()
        if (barEntries.isEmpty()) return

        val barDataSet = BarDataSet(barEntries, "bar").apply {
            axisDependency = YAxis.AxisDependency.RIGHT
            colors = barColors
            highLightColor = getResColor(R.color.gray_424242)
            setDrawValues(false)
        }

        val combinedData = LineLastCombinedData().also {
            it.setData(
                BarData(barDataSet)
            )
        }

        // set 量 min
        if (chartType == KChartViewModel.ChartType.VOLUME) {
            // Volume is never negative here, so the axis starts exactly at zero with no bottom
            // padding.
            chart.axisRight.apply {
                axisMinimum = 0f
                spaceBottom = 0f
            }

        }

        chart.data = combinedData

        // Uses the same half-unit padding as the candle chart, so bar x positions line up with the
        // candles.
        chart.xAxis.axisMinimum = -0.5f
        chart.xAxis.axisMaximum = chart.data.xMax + 0.5f
        chart.xAxis.textSize = sspToPx(requireContext(), R.dimen._8ssp)

        chart.xAxis.setDrawGridLines(false)
        chart.xAxis.setDrawAxisLine(false)
        // The bar charts hide their x labels; dates appear only under the candle chart.
        chart.xAxis.setDrawLabels(false)

        chart.setVisibleXRangeMaximum(60f)
        // Scrolls to the latest bar after capping the view at 60 bars, matching the candle chart's
        // window.
        chart.moveViewToX(chart.data.xMax)
        chart.notifyDataSetChanged()
        chart.invalidate()
    }

    /**
     * Shared styling for the three moving-average lines, all bound to the right axis along with
     * the candles.
     */
    private fun defaultSet(lineDataSet: LineDataSet, color: Int): LineDataSet {
        return lineDataSet.apply {
            this.color = color
            lineWidth = 1f
            setDrawCircles(false)
            setDrawCircleHole(false)
            setDrawValues(false)
            setDrawHorizontalHighlightIndicator(false)
            highLightColor = getResColor(R.color.gray_424242)
            highlightLineWidth = 2f
            // Highlighting is off on the MA lines, so a selection on the candle chart lands on the
            // candle set.
            isHighlightEnabled = false

            // 設定 右軸
            axisDependency = YAxis.AxisDependency.RIGHT
        }
    }

    /**
     * Fills the header with the last K-line entry's values, used as the default when nothing is
     * highlighted.
     */
    private fun showLastHighlightValue() {
        showHighLightValue(viewModel.fetchLastKLineEntry())
    }

    /**
     * Clears the saved x and every highlight on all three charts; passing null to highlightValues
     * removes all highlights.
     */
    private fun cancelAllHighLight() {
        prevHighlightX = null

        requireView().findViewById<CombinedChart>(R.id.combinedChart_k_line)
            .highlightValues(null)
        requireView().findViewById<CombinedChart>(R.id.combinedChart_volume)
            .highlightValues(null)
        requireView().findViewById<CombinedChart>(R.id.combinedChart_broker_over_sell)
            .highlightValues(null)
    }

    /**
     * Fills the header texts for one entry, reading the K-line entity and the broker's buy and
     * sell counts at index e.x; a null entry changes nothing.
     */
    private fun showHighLightValue(entry: Entry?) {
        entry?.let { e ->
            requireView().findViewById<TextView>(R.id.tv_OHLC).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.container_ma).visibility = View.VISIBLE

            // If no entity exists at that index, the OHLC and MA rows are made visible but keep
            // their previous text.
            viewModel.getKChartEntity(e.x.toInt())?.run {
                // step1 update OHLC
                val entity = this.data
                requireView().findViewById<TextView>(R.id.tv_OHLC).text =
                    "開${entity.open.format2f()} 高${entity.high.format2f()} 低${entity.low.format2f()} 收${entity.close.format2f()}"

                // step2 update ma
                requireView().findViewById<TextView>(R.id.tv_ma5).text =
                    "5MA ${this.ma5.format2f()}"
                requireView().findViewById<TextView>(R.id.tv_ma20).text =
                    "20MA ${this.ma20.format2f()}"
                requireView().findViewById<TextView>(R.id.tv_ma60).text =
                    "60MA ${this.ma60.format2f()}"

                // step3 volume
                requireView().findViewById<TextView>(R.id.tv_volume).text = "${entity.volume}(張)"

                //step4 賺較賠
                viewModel.getBrokerSale(e.x.toInt())?.run {
                    // Missing counts are treated as zero: buy 120 and sell 80 show a net of 40,
                    // and buy 120 with no sell count shows 120.
                    val buy = buyPieces ?: 0
                    val sell = sellPieces ?: 0
                    requireView().findViewById<TextView>(R.id.tv_over_sell).text =
                        "買賣超(張) ${buy - sell}  買張 $buy  賣張 $sell"
                } ?: run {
                    // A day with no broker record shows the no-data text instead of stale numbers.
                    requireView().findViewById<TextView>(R.id.tv_over_sell).text = "無資料"
                }
            }
        }
    }

    private fun Number.format2f(): String {
        // Two decimals in the default locale; for example, 12.3 becomes 12.30.
        return String.format("%.2f", this)
    }

    /**
     * A long press turns highlighting on for all three charts and consumes the event; a plain
     * click turns it off and clears the highlights.
     */
    private fun setEnableHighLightListener(view: View) {
        view.setOnLongClickListener {
            setAllHighLightEnable(true)
            true
        }
        view.setOnClickListener {
            setAllHighLightEnable(false)
            cancelAllHighLight()
        }
    }

    /**
     * Applies the same tap and drag highlight setting to all three charts, so they stay in step.
     */
    private fun setAllHighLightEnable(isEnAble: Boolean) {
        requireView().findViewById<CombinedChart>(R.id.combinedChart_k_line).apply {
            isHighlightPerTapEnabled = isEnAble
            isHighlightPerDragEnabled = isEnAble
        }

        requireView().findViewById<CombinedChart>(R.id.combinedChart_volume).apply {
            isHighlightPerTapEnabled = isEnAble
            isHighlightPerDragEnabled = isEnAble
        }

        requireView().findViewById<CombinedChart>(R.id.combinedChart_broker_over_sell).apply {
            isHighlightPerTapEnabled = isEnAble
            isHighlightPerDragEnabled = isEnAble
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Both view models are scoped to this fragment. This step requires the arguments from
        // newInstance: a null stockId, brokerId or stockDetail throws at its non-null assert
        // below.
        viewModel = ViewModelProvider(this).get(WinnerBrokerDetailViewModel::class.java)
        stockDetailViewModel =
            ViewModelProviders.of(this, object : ViewModelProvider.Factory {
                // The factory ignores the requested class and always builds a StockDetailViewModel
                // for this one stock; the unchecked cast holds because only StockDetailViewModel
                // is requested from it.
                override fun <T : ViewModel?> create(aClass: Class<T>): T {
                    return StockDetailViewModel(
                        0,
                        listOf(stockId!!)
                    ) as T
                }
            }).get(StockDetailViewModel::class.java)

        // init viewModel params
        viewModel.setParameters(
            Pair(stockId!!, brokerId!!)
        )

        // 股價 info
        viewModel.updateStockDetail(stockDetail!!)
    }
}
