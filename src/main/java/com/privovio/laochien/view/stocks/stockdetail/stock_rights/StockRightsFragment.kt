/*
 * Shows a stock's shareholding-structure view: a list of holder-ratio rows and three vertically
 * stacked charts that scroll, highlight and update together. Data flows one way: a stock code from
 * the parent's StockDetailViewModel is passed into StockRightsViewModel, and each emitted state
 * refills the adapter, rebuilds all chart data and refreshes the text labels for the highlighted
 * index. The radio group and reset label change the large-trader reveal type in the view model,
 * which triggers a new state and so a full redraw. The top chart plots price against the right
 * axis and two ratio lines against the left axis, the middle chart plots holder amounts, and the
 * bottom chart plots depository amounts with per-bar colours. Views are built in onCreateView, but
 * the view models exist only from onActivityCreated, so no listener or observer may touch them
 * before that point.
 */
package com.privovio.laochien.view.stocks.stockdetail.stock_rights

import android.animation.Animator
import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.RectF
import android.liqi.com.library.extension.addVerticalDivider
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.privovio.laochien.R
import com.privovio.laochien.chart.CustomBarChartRenderer
import com.privovio.laochien.chart.OnChartValueHighlightListener
import com.privovio.laochien.chart.OnGestureEventListener
import com.privovio.laochien.chart.setSyncGestureListenerEachOther
import com.privovio.laochien.chart.setSyncHighlightEachOther
import com.privovio.laochien.model.DtNo13233174
import com.privovio.laochien.service.FlurryService
import com.privovio.laochien.utils.formatSecondDecimalNumber
import com.privovio.laochien.utils.getResColor
import com.privovio.laochien.utils.sspToPx
import com.privovio.laochien.view.BaseFragment
import com.privovio.laochien.viewModel.LargeTraderRevealType
import com.privovio.laochien.viewModel.ShareHolderRatioModel
import com.privovio.laochien.viewModel.StockDetailViewModel
import com.privovio.laochien.viewModel.StockRightsViewModel
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.CombinedChart
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.CombinedData
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.renderer.CombinedChartRenderer
import com.github.mikephil.charting.renderer.YAxisRenderer

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

import kotlinx.android.synthetic.main.fragment_stock_rights.view.*

import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Lifecycle order matters here: onCreateView configures views and listeners, onActivityCreated
 * creates the view models and starts observing, and onDestroyView stops the Rx subscription.
 */
class StockRightsFragment : BaseFragment() {

    /**
     * Receives the table rows and the active reveal type on every state emission in bindData.
     */
    val adapter = StockRightsAdapter()

    /**
     * Holds the subscription to the parent's stock code relay; it is cleared in onDestroyView so a
     * destroyed view no longer forwards codes.
     */
    private val disposables = CompositeDisposable()

    /**
     * Created by hand in onActivityCreated rather than through a provider, so each call of that
     * method replaces the instance; lateinit means any earlier access throws.
     */
    private lateinit var viewModel: StockRightsViewModel

    /**
     * Taken from the parent fragment's ViewModelProvider, so it is the instance scoped to that
     * parent and not to this fragment.
     */
    private lateinit var stockDetailViewModel: StockDetailViewModel

    /**
     * Toggled by the switch_form click; each assignment runs setBottomSheet, so setting it both
     * flips the label and starts the slide animation.
     */
    var isBottomSheetCheck: Boolean = false
    private set(value) {
        field = value
        setBottomSheet(value)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val rootView = inflater.inflate(R.layout.fragment_stock_rights, container, false)

        // Listeners set here read viewModel only when fired, which relies on onActivityCreated
        // having already assigned it.
        setViews(rootView)
        setListeners(rootView)

        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        viewModel = StockRightsViewModel()

        // requireParentFragment throws if this fragment is not nested in another fragment.
        stockDetailViewModel =
            ViewModelProvider(requireParentFragment()).get(StockDetailViewModel::class.java)
        // Must run after both view models are assigned, since its subscriptions call into them.
        bindData()
    }

    /**
     * Requires viewModel to be assigned already; the tip request it makes surfaces through the
     * showTip observer set up in bindData.
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)

        viewModel.checkWatchedTip()
    }

    /**
     * Sets up the list and hands the three chart views to initChart, which configures their axes
     * and links them together.
     */
    private fun setViews(rootView: View) {
        rootView.recyclerView.apply {
            adapter = this@StockRightsFragment.adapter

            layoutManager = LinearLayoutManager(this@StockRightsFragment.context)
            // The divider call takes a drawable forced non-null with !!, so the divider resource
            // must exist.
            setHasFixedSize(true)
            addVerticalDivider(
                requireContext(),
                ContextCompat.getDrawable(
                    rootView.context,
                    R.drawable.drawable_list_divider_282828
                )!!,
                1
            )
        }

        val combinedChart = rootView.findViewById<CombinedChart>(R.id.combinedChart)
        val middleCombinedChart = rootView.findViewById<BarChart>(R.id.middle_combinedChart)
        val bottomCombinedChart = rootView.findViewById<BarChart>(R.id.bottom_combinedChart)

        initChart(combinedChart, middleCombinedChart, bottomCombinedChart)
    }

    /**
     * Swaps the label and arrow icon, then animates form_container's height between 1 and the
     * on-screen distance from the middle chart title to gl_bottom.
     */
    private fun setBottomSheet(isShow: Boolean) {
        this.view?.let {
            if (isShow) {
                it.switch_form.text = getString(R.string.hide_large_trader_data)
                it.switch_form.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    R.drawable.ic_arrow_down_large_trader_table,
                    0
                )
            } else {
                it.switch_form.text = getString(R.string.show_large_trader_data)
                it.switch_form.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    R.drawable.ic_arrow_up_large_trader_table,
                    0
                )
            }
            // Positions are read at call time, so both views must already be laid out for deltaY
            // to be meaningful.
            val rect1 = calculateRectOnScreen(it.middle_chart_title_textView) // 計算View於螢幕上的座標
            val rect2 = calculateRectOnScreen(it.gl_bottom)
            // Only the vertical gap is used; for example, a title top of 800 and a guide top of
            // 1400 give a deltaY of 600, so the panel grows from 1 to 600 pixels.
            val deltaY = Math.abs(rect1.top - rect2.top)

            // Starting or ending at 1 rather than 0 keeps a one-pixel height when the panel is
            // collapsed.
            val slideAnimator =
                if (isShow) ValueAnimator.ofInt(1, deltaY.toInt()) else ValueAnimator.ofInt(
                    deltaY.toInt(),
                    1
                )

            val layoutParams = it.form_container.layoutParams

            // The same LayoutParams object is mutated and reassigned on every frame so the new
            // height triggers a relayout.
            slideAnimator.addUpdateListener { valueAnimator ->
                layoutParams.height = valueAnimator.animatedValue as Int
                it.form_container.layoutParams = layoutParams
            }

            slideAnimator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(p0: Animator) {

                }

                // Reads the current flag at the end, not the value captured when the animation
                // started, so after quick repeated taps the final visibility follows the latest
                // state.
                override fun onAnimationEnd(p0: Animator) {
                    it.form_container.visibility =
                        if (isBottomSheetCheck) View.VISIBLE else View.INVISIBLE
                }

                override fun onAnimationCancel(p0: Animator) {

                }

                // Made visible at the start in both directions so the collapsing animation is seen
                // before the panel is hidden at the end.
                override fun onAnimationStart(p0: Animator) {
                    it.form_container.visibility = View.VISIBLE
                }

            })
            slideAnimator.start()
        }
    }

    /**
     *@param view 要計算的view物件
     *@return 該view物件於螢幕上面所佔有的最上與最下Rect區間
     */
    fun calculateRectOnScreen(view: View): RectF {
        val location = IntArray(2)
        view.getLocationOnScreen(location) // 計算View於螢幕上的座標
        // Built from measured width and height, so a view that has not been measured yields a
        // zero-size rect at its screen position.
        return RectF(
            location[0].toFloat(),
            location[1].toFloat(),
            (location[0] + view.measuredWidth).toFloat(),
            (location[1] + view.measuredHeight).toFloat()
        )
    }

    private fun setListeners(rootView: View) {
        // Only the checked-change listener changes the reveal type; an id outside the four options
        // is ignored.
        rootView.radio_group.setOnCheckedChangeListener { radioGroup: RadioGroup?, i: Int ->
            when (i) {
                R.id.over100 -> {
                    viewModel.updateRevealType(LargeTraderRevealType.OVER_100)
                }
                R.id.over200 -> {
                    viewModel.updateRevealType(LargeTraderRevealType.OVER_200)
                }
                R.id.over400 -> {
                    viewModel.updateRevealType(LargeTraderRevealType.OVER_400)
                }
                R.id.over1000 -> {
                    viewModel.updateRevealType(LargeTraderRevealType.OVER_1000)
                }
            }
        }

        // These click listeners only log an analytics event, and the checked-change listener above
        // does the state change.
        rootView.over100.setOnClickListener {
            FlurryService.logEvent("IndividualStocks_ShareholdingStructure_100Shares")
        }
        rootView.over200.setOnClickListener {
            FlurryService.logEvent("IndividualStocks_ShareholdingStructure_200Shares")
        }
        rootView.over400.setOnClickListener {
            FlurryService.logEvent("IndividualStocks_ShareholdingStructure_400Shares")
        }
        rootView.over1000.setOnClickListener {
            FlurryService.logEvent("IndividualStocks_ShareholdingStructure_1000Shares")
        }

        // Passing null clears the reveal type; charts and adapter then fall back to OVER_100,
        // while setHighLightText returns early and leaves the text labels as they were.
        rootView.recover_textView.setOnClickListener {
            viewModel.updateRevealType(null)
        }

        // The property's private setter runs setBottomSheet, so this single toggle drives both
        // label and animation.
        rootView.switch_form.setOnClickListener {
            isBottomSheetCheck = !isBottomSheetCheck
        }

        // Opens the same tip dialog that the showTip observer shows, under the same "tip" tag.
        rootView.info_imageView.setOnClickListener {
            StockRightTipFragment.newInstance()
                .show(childFragmentManager, "tip")
        }

        // The positive button handler is empty; the dialog simply closes on confirm.
        rootView.info_bottom_imageView.setOnClickListener {
            AlertDialog.Builder(requireContext())
                .setMessage(R.string.stock_right_bottom_tip)
                .setPositiveButton(R.string.confirm) { dialog, which ->

                }
                .create()
                .show()
        }
    }

    /**
     * Fills the header texts for one x index, using the same index for both data sources, so the
     * chart entries must share index positions with the view model's lists.
     */
    private fun setHighLightText(rootView: View, xAxis: Int) {
        // Any missing piece, either row or the reveal type, stops the method before any text
        // changes, so partly filled labels never appear.
        val dtNo13233174 = viewModel.queryDtNo13233174(xAxis) ?: return
        val shareHolderRatioModel = viewModel.queryChartShareHolderModel(xAxis) ?: return
        val ratioType = viewModel.state.value?.revealLargeTraderType ?: return
        // The ratio and amount picked below both follow the same reveal type, keeping the red
        // line, middle bar and texts consistent.
        val largeTraderRatio = when (ratioType) {
            LargeTraderRevealType.OVER_100 -> {
                shareHolderRatioModel.dtNo13233313.over100DepositoryRatio
            }
            LargeTraderRevealType.OVER_200 -> {
                shareHolderRatioModel.dtNo13233313.over200DepositoryRatio
            }
            LargeTraderRevealType.OVER_400 -> {
                shareHolderRatioModel.dtNo13233313.over400DepositoryRatio
            }
            LargeTraderRevealType.OVER_1000 -> {
                shareHolderRatioModel.dtNo13233313.over1000DepositoryRatio
            }
        }
        // toInt drops any fraction, so an amount of 1234.9 is shown as 1234.
        val largeTraderAmount = when (ratioType) {
            LargeTraderRevealType.OVER_100 -> {
                dtNo13233174.over100HolderAmount.toInt()
            }
            LargeTraderRevealType.OVER_200 -> {
                dtNo13233174.over200HolderAmount.toInt()
            }
            LargeTraderRevealType.OVER_400 -> {
                dtNo13233174.over400HolderAmount.toInt()
            }
            LargeTraderRevealType.OVER_1000 -> {
                dtNo13233174.over1000HolderAmount.toInt()
            }
        }

        // Values are printed as-is with a percent sign appended, without rounding.
        rootView.large_trader_ratio_textView.text = "${largeTraderRatio}%"
        rootView.small_trader_ratio_textView.text =
            "${shareHolderRatioModel.dtNo13233313.below100DepositoryRatio}%"
        rootView.price_textView.text = dtNo13233174.closePrice.toString()
        rootView.middle_chart_content_textView.text = largeTraderAmount.toString()
        rootView.bottom_chart_content_textView.text =
            shareHolderRatioModel.dtNo13233313.depositoryAmount.toString()
        // A new formatter is created on each call and uses a fixed yyyy/MM/dd pattern.
        rootView.tv_inside_date.text =
            SimpleDateFormat("yyyy/MM/dd", Locale.TAIWAN).format(dtNo13233174.date)
    }

    /**
     * Configures the three charts with matching view-port offsets so their x positions line up,
     * then links their gestures and highlights.
     */
    @Suppress("DEPRECATION")
    private fun initChart(
        combinedChart: CombinedChart,
        middleCombinedChart: BarChart,
        bottomCombinedChart: BarChart,
    ) {
        combinedChart.apply {
            // Zoom by double tap and scaling are off, so the charts only scroll and highlight.
            setMinOffset(0f)
            setDrawBarShadow(false)
            setDrawGridBackground(false)

            legend.isEnabled = false

            setDoubleTapToZoomEnabled(false)

            description.isEnabled = false

            isScaleEnabled = false

            setExtraOffsets(5f, 5f, 5f, 5f)
            // Left and right offsets of 120 match those in initBarChart, which keeps each index at
            // the same horizontal position in all three charts.
            setViewPortOffsets(120f, 15f, 120f, 15f)

            // Replaces the right axis renderer only to change how labels are drawn; axis scaling
            // is left to the library.
            rendererRightYAxis = object : YAxisRenderer(
                viewPortHandler,
                axisRight,
                getTransformer(YAxis.AxisDependency.RIGHT)
            ) {

                override fun drawYLabels(
                    c: Canvas,
                    fixedPosition: Float,
                    positions: FloatArray,
                    offset: Float
                ) {
                    // Honours the axis flags for skipping the bottom or top label; with 6 entries
                    // and both flags on, labels 0 to 5 are drawn.
                    val from = if (mYAxis.isDrawBottomYLabelEntryEnabled) 0 else 1
                    val to = if (mYAxis.isDrawTopYLabelEntryEnabled)
                        mYAxis.mEntryCount
                    else
                        mYAxis.mEntryCount - 1

                    // draw
                    for (i in from until to) {

                        // The lowest label is swapped for a fixed unit text, so the formatter's
                        // result for index 0 is never shown.
                        val text = if (i == 0) "(元)" else mYAxis.getFormattedLabel(i)

                        // positions holds x and y pairs, so the y coordinate of label i sits at i
                        // * 2 + 1.
                        c.drawText(text, fixedPosition, positions[i * 2 + 1] + offset, mAxisLabelPaint)
                    }
                }

            }

            xAxis.apply {
                // Forcing 6 labels spreads them evenly across the axis range instead of picking
                // rounded steps.
                this.setLabelCount(6, true)

                position = XAxis.XAxisPosition.BOTTOM
                textColor = getResColor(R.color.gray_7b7b7b)
                this.textSize = requireContext().sspToPx(R.dimen._8ssp)
                axisLineColor = Color.WHITE
                setDrawAxisLine(true)
                setDrawLabels(false)
            }

            axisRight.apply {
                this.setLabelCount(6, true)
                setDrawGridLines(false)
                textColor = getResColor(R.color.gray_7b7b7b)
                this.textSize = requireContext().sspToPx(R.dimen._8ssp)
                // Labels are formatted through formatSecondDecimalNumber, except one matching the
                // left axis minimum.
                valueFormatter = object : ValueFormatter() {
                    override fun getAxisLabel(value: Float, axis: AxisBase?): String {
                        return if (value == axisLeft.axisMinimum) {
                            "元"
                        } else {
                            value.formatSecondDecimalNumber().toString()
                        }
                    }
                }
            }

            axisLeft.apply {
                this.setLabelCount(6, true)
                axisLineColor = getResColor(R.color.gray_7b7b7b)
                textColor = getResColor(R.color.gray_7b7b7b)
                textSize = requireContext().sspToPx(R.dimen._8ssp)
                // Pins the percent axis at zero so the ratio lines share a zero base drawn in
                // white.
                axisMinimum = 0f
                setDrawZeroLine(true)
                zeroLineColor = Color.WHITE
                valueFormatter =
                    object : ValueFormatter() {
                        override fun getAxisLabel(value: Float, axis: AxisBase?): String {
                            return if (value == axisLeft.axisMinimum) {
                                "%"
                            } else {
                                value.formatSecondDecimalNumber().toString()
                            }
                        }
                    }
            }
        }

        initBarChart(middleCombinedChart)
        initBarChart(bottomCombinedChart)

        // Overrides the formatter set by initBarChart for the bottom chart only; the middle chart
        // keeps plain integer labels.
        bottomCombinedChart.axisLeft.valueFormatter = object : ValueFormatter() {

            override fun getAxisLabel(value: Float, axis: AxisBase?): String {

                // Integer division truncates, so 2500 becomes "2k" and 999 becomes "0k".
                val divide: Int = +(value / 1000).toInt()
                return "${divide}k"
            }
        }

        // Gestures on any one chart are mirrored on the other two; clearing a highlight on any of
        // them resets all three through cancelAllHighLight.
        setSyncGestureListenerEachOther(
            arrayOf(combinedChart, middleCombinedChart, bottomCombinedChart),
            object : OnGestureEventListener {
                override fun onCancelHighlight() {
                    cancelAllHighLight()
                }

                override fun onScrollLeftEnd() {

                }

                override fun onScrollRightEnd() {

                }

                override fun onScrollMiddle() {

                }

            }, false
        )

        // A selection on any chart highlights the same index on the others and refreshes the
        // header texts for that index.
        setSyncHighlightEachOther(
            arrayOf(combinedChart, middleCombinedChart, bottomCombinedChart),
            object : OnChartValueHighlightListener {
                override fun chartValueSelected(tag: Int, index: Int, e: Entry?) {
                    this@StockRightsFragment.view?.let { setHighLightText(it, index) }
                }
            }
        )
    }

    /**
     * Shared setup for the middle and bottom charts, using the same offsets as the top chart so
     * bars line up with its points.
     */
    @Suppress("DEPRECATION")
    private fun initBarChart(barChart: BarChart) {
        barChart.apply {
            setMinOffset(0f)
            setDrawBarShadow(false)
            setDrawGridBackground(false)

            legend.isEnabled = false

            setDoubleTapToZoomEnabled(false)

            description.isEnabled = false

            isScaleEnabled = false

            // The 100 bottom extra offset keeps space below the bars, while view-port offsets
            // match the top chart horizontally.
            setExtraOffsets(5f, 0f, 5f, 100f)
            setViewPortOffsets(120f, 15f, 120f, 10f)

            xAxis.apply {
                this.setLabelCount(6, true)
                setDrawLabels(false)
                position = XAxis.XAxisPosition.BOTTOM
                textColor = getResColor(R.color.gray_7b7b7b)
                textSize = requireContext().sspToPx(R.dimen._8ssp)
            }

            axisRight.apply {
                setDrawLabels(false)
                setDrawGridLines(false)
                axisMinimum = 0f
                textColor = getResColor(R.color.gray_7b7b7b)
                textSize = requireContext().sspToPx(R.dimen._8ssp)
            }

            axisLeft.apply {
                // Four evenly spaced labels with grid lines on the left axis; the right axis only
                // fixes a zero minimum and shows nothing.
                this.setLabelCount(4, true)
                setDrawGridLines(true)
                axisLineColor = getResColor(R.color.gray_7b7b7b)
                textColor = getResColor(R.color.gray_7b7b7b)
                textSize = requireContext().sspToPx(R.dimen._8ssp)
                axisMinimum = 0f
                valueFormatter = object : ValueFormatter() {
                    override fun getAxisLabel(value: Float, axis: AxisBase?): String {
                        val chart = barChart

                        // The topmost label is left blank, so the padded maximum set in
                        // setChartData never appears as a number.
                        return if (value == chart.axisLeft.axisMaximum) {
                            ""
                        } else {
                            value.toInt().toString()
                        }
                    }
                }
            }
        }
    }

    /**
     * Clears highlights on all three charts, then refreshes the texts for whatever index the top
     * chart still reports, otherwise the last data index, otherwise 0.
     */
    private fun cancelAllHighLight() {
        requireView().findViewById<CombinedChart>(R.id.combinedChart).highlightValues(null)
        requireView().findViewById<BarChart>(R.id.middle_combinedChart).highlightValues(null)
        requireView().findViewById<BarChart>(R.id.bottom_combinedChart).highlightValue(null)
        val chart = requireView().findViewById<CombinedChart>(R.id.combinedChart)
        // For example, with 20 rows and no remaining highlight, the texts show index 19, the
        // newest entry if the list is in time order.
        val highlight = chart.highlighted?.getOrNull(0)?.x?.toInt()
            ?: viewModel.state.value?.groupDtNo13233174?.lastIndex ?: 0
        setHighLightText(requireView(), highlight)
    }

    /**
     * Sets up the two input paths: stock code changes go into the view model, and its state and
     * tip signals come back to update the views.
     */
    private fun bindData() {

        // Subscribed without a scheduler, so updateStockID runs on whatever thread the relay emits
        // on.
        stockDetailViewModel
            .currentStockCodeRelay
            .subscribe {
                viewModel.updateStockID(it)
            }
            .addTo(disposables)

        // Bound to viewLifecycleOwner so updates stop when the view is destroyed; each emission
        // redraws list, selector, charts and texts in that order.
        viewModel
            .state
            .observe(viewLifecycleOwner, Observer {
                // A null reveal type is shown as OVER_100 in the table, matching the charts below.
                adapter.setData(
                    it.tableShareHolderRatioModel,
                    it.revealLargeTraderType ?: LargeTraderRevealType.OVER_100
                )

                // The selector is moved only when the state asks for it; checking a new button
                // fires the checked-change listener, which sends the same type back to the view
                // model.
                if (it.shouldUpdateRevealTypeSelector) {
                    when (it.revealLargeTraderType) {
                        LargeTraderRevealType.OVER_100 -> {
                            requireView().findViewById<RadioGroup>(R.id.radio_group)
                                .check(R.id.over100)
                        }
                        LargeTraderRevealType.OVER_200 -> {
                            requireView().findViewById<RadioGroup>(R.id.radio_group)
                                .check(R.id.over200)
                        }
                        LargeTraderRevealType.OVER_400 -> {
                            requireView().findViewById<RadioGroup>(R.id.radio_group)
                                .check(R.id.over400)
                        }
                        LargeTraderRevealType.OVER_1000 -> {
                            requireView().findViewById<RadioGroup>(R.id.radio_group)
                                .check(R.id.over1000)
                        }
                        null -> {}
                    }
                }

                // The charts are rebuilt from scratch on every state, including changes that only
                // switch the reveal type.
                setChartData(
                    it.groupDtNo13233174,
                    it.chartShareHolderRatioModel,
                    it.revealLargeTraderType ?: LargeTraderRevealType.OVER_100
                )
                // Keeps the user's highlighted index across redraws; without one, the last index
                // of groupDtNo13233174 is used, and 0 if that list is missing.
                val chart = requireView().findViewById<CombinedChart>(R.id.combinedChart)
                val highlight = chart.highlighted?.getOrNull(0)?.x?.toInt()
                    ?: viewModel.state.value?.groupDtNo13233174?.lastIndex ?: 0
                setHighLightText(requireView(), highlight)
            })

        // Each emission opens a new tip dialog.
        viewModel.showTip.observe(viewLifecycleOwner, Observer {
            StockRightTipFragment.newInstance()
                .show(childFragmentManager, "tip")
        })
    }

    /**
     * Builds all chart data from two lists indexed by position; both lists use index as x, so
     * entry i in each must refer to the same date.
     */
    private fun setChartData(
        inputDtNo13233174: List<DtNo13233174>,
        inputDtNo13233313: List<ShareHolderRatioModel>,
        revealType: LargeTraderRevealType
    ) {

        val barEntryList = ArrayList<BarEntry>()
        val priceEntryList = ArrayList<Entry>()
        val overRatioLargeTraderEntryList = ArrayList<Entry>()
        val below100LargeTradeEntryList = ArrayList<Entry>()
        val holderAmountEntryList = ArrayList<BarEntry>()
        // Tracks the largest bar value for the middle chart's axis maximum; starting at 0 means an
        // empty list leaves it at 0.
        var maxRatio = 0f

        // Each row yields one middle bar for the chosen reveal type and one price point, each
        // carrying the row as entry data.
        inputDtNo13233174.forEachIndexed { index, entity ->
            val buffRatio = when (revealType) {
                LargeTraderRevealType.OVER_100 -> {
                    entity.over100HolderAmount.toFloat()
                }
                LargeTraderRevealType.OVER_200 -> {
                    entity.over200HolderAmount.toFloat()
                }
                LargeTraderRevealType.OVER_400 -> {
                    entity.over400HolderAmount.toFloat()
                }
                LargeTraderRevealType.OVER_1000 -> {
                    entity.over1000HolderAmount.toFloat()
                }
            }
            val tempEntry = BarEntry(
                index.toFloat(),
                buffRatio,
                entity
            )
            barEntryList.add(tempEntry)

            // Only positive growth raises the maximum, so with values 50, 120 and 80 it ends at
            // 120.
            if (buffRatio > maxRatio) {
                maxRatio = buffRatio
            }
            priceEntryList.add(
                Entry(
                    index.toFloat(),
                    entity.closePrice.toFloat(),
                    entity
                )
            )
        }

        // Each ratio row yields a green below-100 point and a red point for the chosen reveal
        // type, at the same x index.
        inputDtNo13233313.forEachIndexed { index, dtNo13233313ChartSeries ->
            below100LargeTradeEntryList.add(
                Entry(
                    index.toFloat(),
                    dtNo13233313ChartSeries.dtNo13233313.below100DepositoryRatio.toFloat(),
                    dtNo13233313ChartSeries
                )
            )
            val buffRatio = when (revealType) {
                LargeTraderRevealType.OVER_100 -> {
                    dtNo13233313ChartSeries.dtNo13233313.over100DepositoryRatio.toFloat()
                }
                LargeTraderRevealType.OVER_200 -> {
                    dtNo13233313ChartSeries.dtNo13233313.over200DepositoryRatio.toFloat()
                }
                LargeTraderRevealType.OVER_400 -> {
                    dtNo13233313ChartSeries.dtNo13233313.over400DepositoryRatio.toFloat()
                }
                LargeTraderRevealType.OVER_1000 -> {
                    dtNo13233313ChartSeries.dtNo13233313.over1000DepositoryRatio.toFloat()
                }
            }
            val tempEntry = Entry(
                index.toFloat(),
                buffRatio,
                dtNo13233313ChartSeries
            )
            overRatioLargeTraderEntryList.add(tempEntry)
        }

        // The bar set is built here but drawn in the middle chart, not in the combined chart.
        val holderSet = BarDataSet(barEntryList, "holderAmount").apply {
            this.colors = listOf(ContextCompat.getColor(requireContext(), R.color.yellow_fff07e))
            axisDependency = YAxis.AxisDependency.LEFT
            setDrawValues(false)
            this.highLightColor = ContextCompat.getColor(requireContext(), R.color.gray_b3b3b3)
        }

        // Price uses the right axis while both ratio lines use the left percent axis, so the two
        // scales stay independent.
        val priceSet = LineDataSet(priceEntryList, "price").apply {
            this.color = ContextCompat.getColor(requireContext(), R.color.gray_909090)
            this.highLightColor = ContextCompat.getColor(requireContext(), R.color.gray_b3b3b3)
            this.highlightLineWidth = 1f
            this.axisDependency = YAxis.AxisDependency.RIGHT
            this.setDrawHorizontalHighlightIndicator(false)
            this.setDrawValues(false)
            this.setDrawFilled(false)
            this.setDrawCircles(false)
        }

        // Both ratio sets share the label "largeTrader" and differ only by colour and data.
        val overRatioLargeTraderSet = LineDataSet(overRatioLargeTraderEntryList, "largeTrader").apply {
            this.color = ContextCompat.getColor(requireContext(), R.color.red_ff1600)
            this.highLightColor = ContextCompat.getColor(requireContext(), R.color.gray_b3b3b3)
            this.highlightLineWidth = 1f
            this.axisDependency = YAxis.AxisDependency.LEFT
            this.setDrawHorizontalHighlightIndicator(false)
            this.setDrawValues(false)
            this.setDrawFilled(false)
            this.setDrawCircles(false)
        }

        val below100LargeTraderSet = LineDataSet(below100LargeTradeEntryList, "largeTrader").apply {
            this.color = ContextCompat.getColor(requireContext(), R.color.green_13b634)
            this.highLightColor = ContextCompat.getColor(requireContext(), R.color.gray_b3b3b3)
            this.highlightLineWidth = 1f
            this.axisDependency = YAxis.AxisDependency.LEFT
            this.setDrawHorizontalHighlightIndicator(false)
            this.setDrawValues(false)
            this.setDrawFilled(false)
            this.setDrawCircles(false)
        }

        val combinedChart = requireView().findViewById<CombinedChart>(R.id.combinedChart)
        // Only line data is put into the combined chart; the holder bars go to the middle chart
        // instead.
        val combinedData = CombinedData()
        val lineData = LineData(
            listOf(
                priceSet,
                overRatioLargeTraderSet,
                below100LargeTraderSet
            )
        )
        combinedData.setData(lineData)

        //確保每個圖表最左和最右的數據不會被裁切
        combinedChart.apply {
            this.data = combinedData
            // A new CombinedChartRenderer is built after the data is assigned so its sub-renderers
            // match the line data now present.
            this.renderer = CombinedChartRenderer(
                this,
                this.animator,
                this.viewPortHandler
            )

            this.xAxis.axisMinimum = -0.5f
            this.xAxis.axisMaximum = this.data.xMax + 0.5f

            combinedChart.notifyDataSetChanged()
            combinedChart.invalidate()
        }

        ///////////////////middle combinedChart data
        val holderChart = requireView().findViewById<BarChart>(R.id.middle_combinedChart)
        holderChart.apply {
            // The bar axis range below is set after data assignment and before
            // notifyDataSetChanged so the new bounds apply to this draw.
            this.data = BarData(holderSet)

            // The minimum is lowered to 80 percent of the smallest bar and truncated; for example
            // a smallest value of 57 gives 45, and anything at or below 1 gives 0. An empty list
            // leaves the previous minimum.
            barEntryList.minByOrNull { it.y }?.y?.run {
                if (this > 1f) {
                    this@apply.axisLeft.axisMinimum = (this * 0.8).toInt().toFloat()
                } else {
                    this@apply.axisLeft.axisMinimum = 0f
                }
            }

            // The custom renderer replaces the default bar renderer for this chart.
            this.renderer = CustomBarChartRenderer(
                this,
                this.animator,
                this.viewPortHandler
            )

            // Half a unit on each side keeps the first and last bars from being cut in half at the
            // edges.
            this.xAxis.axisMinimum = -0.5f
            this.xAxis.axisMaximum = this.data.xMax + 0.5f

            // Adds 20 percent headroom, so a maximum of 120 gives an axis top of 144, whose label
            // initBarChart leaves blank.
            this.axisLeft.axisMaximum = (maxRatio * 1.2).toFloat()

            holderChart.notifyDataSetChanged()
            holderChart.invalidate()
        }

        // bottom combinedChart
        val colorList = mutableListOf<Int>()
        // Each depository row becomes one bottom bar, and exactly one colour is added per bar so
        // colours and bars stay aligned by index.
        inputDtNo13233313.forEachIndexed { index, dtNo13233313ChartSeries ->
            val tempEntry = BarEntry(
                index.toFloat(),
                dtNo13233313ChartSeries.dtNo13233313.depositoryAmount.toFloat()
            )
            holderAmountEntryList.add(tempEntry)

            // When both dates exist and the row's date falls within them, inclusive at both ends,
            // the bar is grey whatever its amount.
            val circulatingDate = dtNo13233313ChartSeries.dtNo13233313.disableTradeStartDate
            val endDate = dtNo13233313ChartSeries.dtNo13233313.startTradingDate
            val previousDtNo13233313ChartSeries = inputDtNo13233313.getOrNull(index - 1)
            // Outside that span, or when either date is null, the colour depends on the previous
            // row: an equal amount gives blue, a different one grey.
            if (circulatingDate != null && endDate != null) {
                if (dtNo13233313ChartSeries.dtNo13233313.date >= circulatingDate
                    && dtNo13233313ChartSeries.dtNo13233313.date <= endDate) {
                    colorList.add(ContextCompat.getColor(requireContext(), R.color.gray_979797))
                } else {
                    // For example, amounts 100, 100 and 120 outside any date span give blue, blue
                    // and grey; the first row has no previous row and is always blue unless it
                    // lies in the span.
                    previousDtNo13233313ChartSeries?.run {
                        if (this.dtNo13233313.depositoryAmount == dtNo13233313ChartSeries.dtNo13233313.depositoryAmount) {
                            colorList.add(ContextCompat.getColor(requireContext(), R.color.blue_6097ff))
                        } else {
                            colorList.add(ContextCompat.getColor(requireContext(), R.color.gray_979797))
                        }
                    } ?: run {
                        colorList.add(ContextCompat.getColor(requireContext(), R.color.blue_6097ff))
                    }
                }
            } else {
                previousDtNo13233313ChartSeries?.run {
                    if (this.dtNo13233313.depositoryAmount == dtNo13233313ChartSeries.dtNo13233313.depositoryAmount) {
                        colorList.add(ContextCompat.getColor(requireContext(), R.color.blue_6097ff))
                    } else {
                        colorList.add(ContextCompat.getColor(requireContext(), R.color.gray_979797))
                    }
                } ?: run {
                    colorList.add(ContextCompat.getColor(requireContext(), R.color.blue_6097ff))
                }
            }
        }

        // Colours are applied per entry from colorList rather than as one colour for the whole
        // set.
        val depositoryAmountSet = BarDataSet(holderAmountEntryList, "depository").apply {
            this.colors = colorList
            this.highLightColor = ContextCompat.getColor(requireContext(), R.color.gray_b3b3b3)
            axisDependency = YAxis.AxisDependency.LEFT
            setDrawValues(false)
        }

        val bottomCombinedChart = requireView().findViewById<BarChart>(R.id.bottom_combinedChart)
        bottomCombinedChart.apply {
            this.data = BarData(depositoryAmountSet)

            // Same 80 percent floor rule as the middle chart, here applied to depository amounts.
            holderAmountEntryList.minByOrNull { it.y }?.y?.run {
                if (this > 1f) {
                    this@apply.axisLeft.axisMinimum = (this * 0.8).toInt().toFloat()
                } else {
                    this@apply.axisLeft.axisMinimum = 0f
                }
            }

            this.renderer = CustomBarChartRenderer(
                this,
                this.animator,
                this.viewPortHandler
            )

            this.xAxis.axisMinimum = -0.5f
            this.xAxis.axisMaximum = this.data.xMax + 0.5f

            // Unlike the middle chart, the top is truncated to an integer, so a maximum of 2503
            // gives 3003; an empty list leaves the previous maximum.
            holderAmountEntryList.maxByOrNull { it.y }?.y?.run {
                this@apply.axisLeft.axisMaximum = (this * 1.2).toInt().toFloat()
            }

            bottomCombinedChart.notifyDataSetChanged()
            bottomCombinedChart.invalidate()
        }


    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Clearing keeps the container usable, so a recreated view can add a new subscription to
        // it.
        disposables.clear()
    }

    companion object {
        /**
         * Creates the fragment with no arguments; all data arrives through the parent's view
         * model.
         */
        fun newInstance(): StockRightsFragment {
            return StockRightsFragment()
        }
    }
}
