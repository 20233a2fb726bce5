/*
 * Renders a three-pane stock chart: candles with three moving-average lines on top and two
 * selectable indicator sub-charts below, all kept in step. Stock code and detail flow from the
 * parent's StockDetailViewModel into KChartViewModel, whose relayState is observed on the main
 * thread and drawn by setData. Gestures and highlights are synced across the three charts, and the
 * highlighted x index drives the OHLC, moving-average and sub-chart text read-outs. When nothing
 * is highlighted, the read-outs fall back to the last K-line entry. onActivityCreated wires
 * listeners and chart styling before bindData, so every emission is drawn into charts that are
 * already configured.
 */
package com.privovio.laochien.view.stocks.stockdetail.kchart

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.liqi.com.library.extension.formatString
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import androidx.lifecycle.ViewModelProvider
import com.privovio.laochien.R
import com.privovio.laochien.chart.AxisMarkerView
import com.privovio.laochien.chart.CustomBarChartYAxisRenderer
import com.privovio.laochien.chart.OnChartValueHighlightListener
import com.privovio.laochien.chart.OnGestureEventListener
import com.privovio.laochien.chart.setSyncGestureListenerEachOther
import com.privovio.laochien.chart.setSyncHighlightEachOther
import com.privovio.laochien.chart.kchart.LineLastCombinedData
import com.privovio.laochien.service.FlurryService
import com.privovio.laochien.utils.getResColor
import com.privovio.laochien.utils.sspToPx
import com.privovio.laochien.view.BaseFragment
import com.privovio.laochien.viewModel.KChartViewModel
import com.privovio.laochien.viewModel.StockDetailViewModel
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
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import kotlinx.android.synthetic.main.fragment_kchart.*
import java.text.SimpleDateFormat
import java.util.Locale

class KChartFragment : BaseFragment() {

  private lateinit var stockDetailViewModel: StockDetailViewModel
  /**
   * X value of the last synced highlight, or null when none. It is set in chartValueSelected and
   * cleared in cancelAllHighLight. setData uses it to re-highlight the same bar after a refresh
   * and otherwise shows the last entry.
   */
  private var prevHighlightX: Float? = null
  private lateinit var viewModel: KChartViewModel
  /**
   * Holds every subscription made in bindData. It is cleared in onDestroyView because the
   * subscribers touch synthetic views that go away with the view hierarchy. clear() rather than
   * dispose() leaves the container usable when the view is recreated.
   */
  private val disposables = CompositeDisposable()

  companion object {
    fun newInstance(): KChartFragment {
      return KChartFragment()
    }
  }

  override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.fragment_kchart, container, false)
  }

  override fun onDestroyView() {
    disposables.clear()
    super.onDestroyView()
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    // Scoped to the parent fragment, so this instance is shared with the parent and its other
    // children. requireParentFragment() throws if this fragment is not nested.
    stockDetailViewModel = ViewModelProvider(requireParentFragment()).get(StockDetailViewModel::class.java)
    viewModel = ViewModelProvider(this).get(KChartViewModel::class.java)
    setListener()
    initChart()
    bindData()
  }

  private fun bindData() {
    // These two relays have no observeOn, so the view-model updates run on whichever thread emits.
    stockDetailViewModel.currentStockCodeRelay
        .subscribe {
          viewModel.updateStockID(it)
        }.addTo(disposables)

    stockDetailViewModel.relaySymbolStockDetail
        .subscribe {
          viewModel.updateStockDetail(it)
        }.addTo(disposables)

    // Switched to the main thread because setData and showHighLightValue write to views.
    viewModel.relayState
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe {
      setData(it)
    }.addTo(disposables)
  }

  private fun setListener() {
    kLineCombinedChart.apply {
      // Scrolling on any one of the three charts is mirrored on the others. Only the cancel
      // callback does anything here.
      val charts = arrayOf<Chart<*>>(kLineCombinedChart, middleCombinedChart, bottomCombinedChart)
      setSyncGestureListenerEachOther(charts, object : OnGestureEventListener {
        override fun onScrollLeftEnd() {

        }

        override fun onScrollRightEnd() {

        }

        override fun onCancelHighlight() {
          cancelAllHighLight()
        }

        override fun onScrollMiddle() {

        }
      })

      val highlightCharts = arrayOf<Chart<*>>(kLineCombinedChart, middleCombinedChart, bottomCombinedChart)
      setSyncHighlightEachOther(highlightCharts, object : OnChartValueHighlightListener {
        // tag and index are unused. A null entry clears prevHighlightX, and showHighLightValue
        // then returns without changing the read-out.
        override fun chartValueSelected(tag: Int, index: Int, e: Entry?) {
          prevHighlightX = e?.x
          showHighLightValue(e)
        }
      })
    }

    btn_middleChart.apply {
      setOnClickListener {
        // A new menu is built on every click. The item's order value, 0 to 4, is the index passed
        // both to the view model and to logFlurry.
        PopupMenu(requireContext(), btn_middleChart).apply {
          menu.add(0, 0, 0, "外資")
          menu.add(0, 1, 1, "投信")
          menu.add(0, 2, 2, "自營商")
          menu.add(0, 3, 3, "成交量")
          menu.add(0, 4, 4, "400張集保戶")
          setOnMenuItemClickListener {
            btn_middleChart.text = it.title
            viewModel.setChartType(it.order)
            // sw checked means weekly scope (see the switch listener below), so the logged event
            // matches the current time scale.
            logFlurry(sw.isChecked, it.order)
            true
          }
        }.show()
      }
    }

    btn_bottomChart.setOnClickListener {
      PopupMenu(requireContext(), btn_bottomChart).apply {
        menu.add(0, 0, 0, "外資")
        menu.add(0, 1, 1, "投信")
        menu.add(0, 2, 2, "自營商")
        menu.add(0, 3, 3, "成交量")
        menu.add(0, 4, 4, "400張集保戶")
        setOnMenuItemClickListener {
          btn_bottomChart.text = it.title
          viewModel.setBottomChartType(it.order)
          logFlurry(sw.isChecked, it.order)
          true
        }
      }.show()
    }

    // Toggles weekly or daily candles in the view model and logs one event per toggle, whatever
    // the direction.
    sw.setOnCheckedChangeListener { buttonView, isChecked ->
      if (isChecked) {
        viewModel.setScope(KChartViewModel.Scope.WEEK)
      } else {
        viewModel.setScope(KChartViewModel.Scope.DAY)
      }
      FlurryService.logEvent("IndividualStocks_InsiderBuyAndSell_TimeSwitch")
    }

    // Long-press turns highlighting on and a plain tap turns it off, on all three charts at once.
    setEnableHighLightListener(kLineCombinedChart)
    setEnableHighLightListener(middleCombinedChart)
    setEnableHighLightListener(bottomCombinedChart)
  }

  /**
   * Maps scope and menu order to a single logged action. Orders 0 to 4 match the menu items, and
   * any other order logs nothing.
   */
  internal fun logFlurry(isWeek: Boolean,menuOrder: Int) {
    if (isWeek.not()) {
      when (menuOrder) {
        0 -> FlurryService.logKChartAction(FlurryService.KChartAction.DayForeign)
        1 -> FlurryService.logKChartAction(FlurryService.KChartAction.DayInvestment)
        2 -> FlurryService.logKChartAction(FlurryService.KChartAction.DayDealer)
        3 -> FlurryService.logKChartAction(FlurryService.KChartAction.DayVolume)
        4 -> FlurryService.logKChartAction(FlurryService.KChartAction.DayOver400)
      }
    } else {
      when (menuOrder) {
        0 -> FlurryService.logKChartAction(FlurryService.KChartAction.WeekForeign)
        1 -> FlurryService.logKChartAction(FlurryService.KChartAction.WeekInvestment)
        2 -> FlurryService.logKChartAction(FlurryService.KChartAction.WeekDealer)
        3 -> FlurryService.logKChartAction(FlurryService.KChartAction.WeekVolume)
        4 -> FlurryService.logKChartAction(FlurryService.KChartAction.WeekOver400)
      }
    }
  }

  /**
   * The shared styling runs first. The middle and bottom blocks then override it: they drop the
   * right-axis label count from 7 to 2 and replace the coloured Y renderer that setCombinedChart
   * installed. Reversing this order would undo those overrides.
   */
  private fun initChart() {
    kLineCombinedChart.setCombinedChart()
    middleCombinedChart.setCombinedChart()
    bottomCombinedChart.setCombinedChart()

    kLineCombinedChart.apply {
      // The marker's axis label is the entity's date formatted as MM/dd in the Taiwan locale. It
      // is an empty string when the view model has no entity or the entity has no date.
      val renderer = AxisMarkerView(this.viewPortHandler) label@{
        val entity = viewModel.fetchKchartEntity(it) ?: return@label ""
        entity.data?.date?.let {
          val format = SimpleDateFormat("MM/dd", Locale.TAIWAN)
          return@label format.format(it)
        }
        return@label ""
      }
      marker = renderer
    }

    middleCombinedChart.apply {
      axisRight.setLabelCount(2, true)

      // The sub-charts use InventoryChartRenderer in place of the default combined renderer.
      renderer = InventoryChartRenderer(this, animator, viewPortHandler)

      rendererRightYAxis =  CustomBarChartYAxisRenderer(viewPortHandler, axisRight, getTransformer(YAxis.AxisDependency.RIGHT))
    }

    bottomCombinedChart.apply {
      axisRight.setLabelCount(2, true)

      renderer = InventoryChartRenderer(this, animator, viewPortHandler)

      rendererRightYAxis =  CustomBarChartYAxisRenderer(viewPortHandler, axisRight, getTransformer(YAxis.AxisDependency.RIGHT))
    }

  }


  /**
   * Formats with two decimals in the default locale, for example 3.14159 gives "3.14".
   */
  private fun Float.format2f(): String {
    return "%.2f".format(this)
  }

  private fun Double.format2f(): String {
    return "%.2f".format(this)
  }

  /**
   * The entry's x is truncated to an index into kChartEntities, so x = 12.0 reads entity 12. When
   * the index is out of range, only the visibility changes are applied.
   */
  private fun showHighLightValue(entry: Entry?) {
    if (entry == null) return
    tv_OHLC.visibility = View.VISIBLE
    container_ma.visibility = View.VISIBLE
    val chartList = viewModel.relayState.value?.kChartEntities ?: return
    val entity = chartList.getOrNull(entry.x.toInt())
    entity?.let {
      val data = it.data
      // String templates print null parts as "null", so a missing price shows as, for example,
      // "開null".
      tv_OHLC.text =
          "開${data?.open?.format2f()} 高${data?.high?.format2f()} 低${data?.low?.format2f()} 收${data?.close?.format2f()}"

      // When ma5 is null, the text is set to null and the view shows nothing. The same applies to
      // ma20 and ma60.
      tv_ma5.text = it.ma5?.format2f()?.let { "5MA $it" }

      tv_ma20.text = it.ma20?.format2f()?.let { "20MA $it" }

      tv_ma60.text = it.ma60?.format2f()?.let { "60MA $it" }

      // Middle and bottom read-outs use the same formats but pick them by chartType and
      // bottomChartType respectively.
      with(tv_middleChart) {
        text = when (viewModel.chartType) {
          KChartViewModel.ChartType.FOREIGN ->
            "庫存 ${data?.foreignSharesHold}" +
                "(${data?.foreignSharesHoldRatio}%) 買賣超${data?.foreignBuyAndSell}(張)"

          KChartViewModel.ChartType.INVESTMENT ->
            "庫存 ${data?.investmentSharesHold}" +
                "(${data?.investmentSharesHoldRatio}%) 買賣超${data?.investmentBuyAndSell}(張)"

          KChartViewModel.ChartType.DEALER ->
            "庫存 ${data?.dealerSharesHold}" +
                "(${data?.dealerSharesHoldRatio}%) 買賣超${data?.dealerBuyAndSell}(張)"

          KChartViewModel.ChartType.VOLUME -> "${data?.volume}(張)"

          KChartViewModel.ChartType.OVER_400_LOT_CONSOLIDATION -> "${it.convertOver400LotConsolidationRatio}(%)"
        }
      }

      with(tv_bottomChart) {
        text = when (viewModel.bottomChartType) {
          KChartViewModel.ChartType.FOREIGN ->
            "庫存 ${data?.foreignSharesHold}" +
                "(${data?.foreignSharesHoldRatio}%) 買賣超${data?.foreignBuyAndSell}(張)"

          KChartViewModel.ChartType.INVESTMENT ->
            "庫存 ${data?.investmentSharesHold}" +
                "(${data?.investmentSharesHoldRatio}%) 買賣超${data?.investmentBuyAndSell}(張)"

          KChartViewModel.ChartType.DEALER ->
            "庫存 ${data?.dealerSharesHold}" +
                "(${data?.dealerSharesHoldRatio}%) 買賣超${data?.dealerBuyAndSell}(張)"

          KChartViewModel.ChartType.VOLUME -> "${data?.volume}(張)"

          KChartViewModel.ChartType.OVER_400_LOT_CONSOLIDATION -> "${it.convertOver400LotConsolidationRatio}(%)"
        }
      }
    }
  }

  /**
   * Clears highlights on all three charts, then refills the read-out from the last K-line entry so
   * it shows the latest values instead of the cleared bar.
   */
  private fun cancelAllHighLight() {
    prevHighlightX = null
    kLineCombinedChart.highlightValues(null)
    middleCombinedChart.highlightValues(null)
    bottomCombinedChart.highlightValues(null)
    showHighLightValue(viewModel.fetchLastKLineEntry())
  }


  /**
   * Highlighting starts with tap disabled (see setCombinedChart). Only a long-press enables tap
   * and drag highlighting here.
   */
  private fun setAllHighLightEnable(isEnAble:Boolean) {
    kLineCombinedChart.isHighlightPerTapEnabled = isEnAble
    kLineCombinedChart.isHighlightPerDragEnabled = isEnAble
    middleCombinedChart.isHighlightPerTapEnabled = isEnAble
    middleCombinedChart.isHighlightPerDragEnabled = isEnAble
    bottomCombinedChart.isHighlightPerTapEnabled = isEnAble
    bottomCombinedChart.isHighlightPerDragEnabled = isEnAble
  }

  private fun setEnableHighLightListener(view:View) {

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
   * Applies the common look to one chart. It hides the left-axis labels and grid, and puts the
   * right-axis labels outside the chart.
   */
  private fun CombinedChart.setCombinedChart() {
    xAxis.apply {
      position = XAxis.XAxisPosition.BOTTOM
      setDrawGridLines(true)
      setDrawAxisLine(false)
      textSize = sspToPx(requireContext(), R.dimen._8ssp)
      textColor = Color.parseColor("#424242")
      axisLineColor = Color.parseColor("#424242")
      axisLineWidth = 1f
      gridColor = Color.parseColor("#424242")
      setLabelCount(2)
    }

    axisLeft.apply {
      setDrawAxisLine(false)
      setDrawGridLines(false)
      setDrawLabels(false)
    }

    axisRight.apply {
      setDrawAxisLine(false)
      position = YAxis.YAxisLabelPosition.OUTSIDE_CHART
      textColor = Color.parseColor("#424242")
      textSize = 8f
      minWidth = 35f
      maxWidth = 35f
      gridColor = Color.parseColor("#424242")
      setLabelCount(7, true)
    }

    setNoDataText("loading...")

    setMinOffset(0f)

    description.isEnabled = false
    legend.isEnabled = false

    isHighlightPerTapEnabled = false
    isDoubleTapToZoomEnabled = false
    setScaleYEnabled(false)

    // The Y range is recomputed for the visible X window while scrolling. This is why Y scaling is
    // turned off above.
    isAutoScaleMinMaxEnabled = true
    setExtraOffsets(sspToPx(requireContext(), R.dimen._8ssp), sspToPx(requireContext(), R.dimen._4ssp), 10.0f, 10.0f)

    setDrawMarkers(true)

    viewPortHandler.setMaximumScaleX(10f)

    setScaleEnabled(false)

    // Lowest label drawn green, highest red, the rest gray
    rendererRightYAxis = object : YAxisRenderer(viewPortHandler, axisRight, getTransformer(YAxis.AxisDependency.RIGHT)) {
      // positions holds x,y pairs, so label i is drawn at y = positions[i*2+1]. With 7 entries and
      // both ends enabled, i runs 0 to 6: 0 is green, 6 is red and 1 to 5 are gray. If the top
      // label is disabled, to = 6 and label 5 turns red. If the bottom one is disabled, no label
      // is green.
      override fun drawYLabels(c: Canvas, fixedPosition: Float, positions: FloatArray, offset: Float) {

        val from = if (mYAxis.isDrawBottomYLabelEntryEnabled) 0 else 1
        val to = if (mYAxis.isDrawTopYLabelEntryEnabled) mYAxis.mEntryCount else (mYAxis.mEntryCount - 1)

        for (i in from until to) {
          val text = mYAxis.getFormattedLabel(i)

          when (i) {
            0 -> {
              mAxisLabelPaint.color = Color.parseColor("#13b634")
            }
            to - 1 -> {
              mAxisLabelPaint.color = Color.parseColor("#ff1600")
            }
            else -> {
              mAxisLabelPaint.color = Color.parseColor("#7b7b7b")
            }
          }
          c.drawText(text, fixedPosition, positions[i * 2 + 1] + offset, mAxisLabelPaint)
        }
      }
    }
  }

  /**
   * If any of the three entry lists is empty, all three charts are cleared and nothing is drawn.
   * This avoids showing a chart whose panes disagree.
   */
  private fun setData(state: KChartViewModel.State) {
    if (state.kLineEntries.isEmpty() ||
        state.middleBarEntries.isEmpty() ||
        state.bottomBarEntries.isEmpty()) {
      kLineCombinedChart.apply {
        clear()
      }
      middleCombinedChart.apply {
        clear()
      }
      bottomCombinedChart.apply {
        clear()
      }
      return
    }

    // Candles sit on the right axis with the moving averages. Decreasing candles use the same
    // colour as the lowest Y label, and increasing candles use the colour of the highest.
    val set1 = CandleDataSet(state.kLineEntries, "K棒")
    with(set1) {
      axisDependency = YAxis.AxisDependency.RIGHT
      setShadowColorSameAsCandle(true)
      shadowWidth = 1f
      decreasingColor = Color.parseColor("#13b634")
      decreasingPaintStyle = Paint.Style.FILL
      increasingColor = Color.parseColor("#ff1600")
      increasingPaintStyle = Paint.Style.FILL
      neutralColor = Color.WHITE
      setDrawValues(false)

      setDrawHorizontalHighlightIndicator(false)
      highlightLineWidth = 2f
      highLightColor = getResColor(R.color.gray_424242)
    }

    val setMA5 = LineDataSet(state.ma5Entries, "ma5")
      .defaultSet(Color.parseColor("#dc269a"))
    val setMA20 = LineDataSet(state.ma20Entries, "ma20")
      .defaultSet(Color.parseColor("#ffee2f"))
    val setMA60 = LineDataSet(state.ma60Entries, "ma60")
      .defaultSet(Color.parseColor("#09adba"))

    // Candle data and the three moving-average lines are combined into one data object for the top
    // chart.
    LineLastCombinedData().run {
      setData(CandleData(set1))
      setData(LineData(listOf(setMA5,setMA20,setMA60)))
      with(kLineCombinedChart) {
        data = this@run
        // The renderer is rebuilt after the data is assigned, so its sub-renderers match the new
        // data types.
        renderer = CombinedChartRenderer(this, animator, viewPortHandler)

        // Half a bar of padding on each side keeps the edge candles whole. With 100 entries at x 0
        // to 99, the axis spans -0.5 to 99.5, and the view scrolls to the newest end.
        xAxis.axisMinimum = -0.5f
        xAxis.axisMaximum = data.xMax + 0.5f
        kLineCombinedChart.moveViewToX(kLineCombinedChart.data.xMax + 0.5f)
        xAxis.valueFormatter = object : ValueFormatter() {
          override fun getAxisLabel(value: Float, axis: AxisBase?): String? {
            // The label is looked up by entry index, and the entry's attached data is cast to
            // KChartEntity. A missing entry, non-KChartEntity data or a null time gives an empty
            // label.
            val candle = state.kLineEntries.getOrNull(value.toInt())
            val time = (candle?.data as? KChartEntity)?.time
            return time?.formatString("MM/dd", Locale.TAIWAN) ?: ""
          }
        }
        notifyDataSetChanged()
        invalidate()
      }
    }

    val middleLineEntries = state.middleLineEntries
    val middleBarEntries = state.middleBarEntries
    val middleBarColors = state.middleBarColors
    middleCombinedChart.run {
      setSubChart(middleLineEntries, middleBarEntries, middleBarColors, this, viewModel.chartType)
    }

    val bottomLineEntries = state.bottomLineEntries
    val bottomBarEntries = state.bottomBarEntries
    val bottomBarColors = state.bottomBarColors
    bottomCombinedChart.run {
      setSubChart(bottomLineEntries, bottomBarEntries, bottomBarColors, this, viewModel.bottomChartType)
    }

    // A previous highlight is reapplied on the bottom chart with the listener call enabled, using
    // data set 0 of data index 0. Without a previous highlight, the read-out shows the last entry.
    prevHighlightX?.let {
      val h = Highlight(it, 0, 0)
      h.dataIndex = 0
      bottomCombinedChart.highlightValue(h, true)
    } ?: showHighLightValue(viewModel.fetchLastKLineEntry())
  }

  /**
   * Shared by both sub-charts despite the middle* parameter names. VOLUME draws only bars,
   * OVER_400_LOT_CONSOLIDATION only the line, and every other type draws both. The line uses the
   * left axis, whose labels are hidden, and the bars use the right axis.
   */
  private fun setSubChart(
      middleLineEntries: List<Entry>,
      middleBarEntries: List<BarEntry>,
      middleBarColors: List<Int>,
      it: CombinedChart,
      chartType: KChartViewModel.ChartType
  ) {
    val lineSet = LineDataSet(middleLineEntries, "line")
      .defaultSet(Color.parseColor("#979797"))
      .apply {
        axisDependency = YAxis.AxisDependency.LEFT
        isHighlightEnabled = true
        highLightColor = getResColor(R.color.gray_424242)
      }

    val barSet = BarDataSet(middleBarEntries, "bar").apply {
      axisDependency = YAxis.AxisDependency.RIGHT
      colors = middleBarColors
      highLightColor = getResColor(R.color.gray_424242)
      setDrawValues(false)
    }

    val combinedData = LineLastCombinedData().apply {
      when (chartType) {
        KChartViewModel.ChartType.VOLUME -> setData(BarData(barSet))
        KChartViewModel.ChartType.OVER_400_LOT_CONSOLIDATION -> setData(LineData(lineSet))
        else -> {
          setData(BarData(barSet))
          setData(LineData(lineSet))
        }
      }
    }

    // Volume bars are floored at zero. Other types reset the minimum so that a zero floor left
    // from a previous volume view does not cut off negative buy/sell bars.
    if (chartType == KChartViewModel.ChartType.VOLUME) {
      it.axisRight.apply {
        axisMinimum = 0f
        spaceBottom = 0f
      }
    }
    else {
      it.axisRight.resetAxisMinimum()
    }

    // The data is nulled before the new data is assigned, so the chart drops the old data object
    // first.
    it.data = null
    it.data = combinedData
    // Uses the same half-bar padding as the top chart, but scrolls to xMax without the extra half
    // step.
    it.xAxis.axisMinimum = -0.5f
    it.xAxis.axisMaximum = it.data.xMax + 0.5f
    it.xAxis.textSize = sspToPx(requireContext(), R.dimen._8ssp)
    it.xAxis.setDrawGridLines(false)
    it.xAxis.setDrawAxisLine(false)
    it.xAxis.setDrawLabels(false)
    it.moveViewToX(it.data.xMax)

    it.notifyDataSetChanged()
    it.invalidate()
  }

  /**
   * Common line styling. Highlighting is off and the axis is the right one by default; setSubChart
   * re-enables highlighting and moves its line to the left axis.
   */
  private fun LineDataSet.defaultSet(color: Int): LineDataSet = apply {
    this.color = color
    lineWidth = 1f
    setDrawCircles(false)
    setDrawCircleHole(false)
    setDrawValues(false)

    setDrawHorizontalHighlightIndicator(false)
    highlightLineWidth = 2f
    highLightColor = getResColor(R.color.gray_424242)
    isHighlightEnabled = false
    axisDependency = YAxis.AxisDependency.RIGHT
  }
}
