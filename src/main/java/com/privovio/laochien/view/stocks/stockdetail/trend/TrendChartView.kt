/*
 * Builds a compound view that inflates a line chart and a bar chart from one layout, configures
 * both from XML attributes, and links them so gestures and highlights on one are mirrored on the
 * other. Construction reads the styled attributes first and then registers the sync listeners, so
 * both chart ids must exist in the inflated layout. Callers then push data through initChartData,
 * which hands the same entity to both charts.
 */
package com.privovio.laochien.view.stocks.stockdetail.trend

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.privovio.laochien.R
import com.privovio.laochien.chart.OnChartValueHighlightListener
import com.privovio.laochien.chart.OnGestureEventListener
import com.privovio.laochien.chart.barchart.TrendBarChartView
import com.privovio.laochien.chart.linechart.TrendLineChartView
import com.privovio.laochien.chart.model.ChartTrendEntity
import com.privovio.laochien.chart.setSyncGestureListenerEachOther
import com.privovio.laochien.chart.setSyncHighlightEachOther
import com.privovio.laochien.utils.Enums
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.formatter.ValueFormatter

/**
 * 趨勢圖表
 */
class TrendChartView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    LinearLayout(context, attrs, defStyleAttr) {

    init {
        val inflater = context.getSystemService(
            Context.LAYOUT_INFLATER_SERVICE
        ) as LayoutInflater
        // Attaching the inflated children to this layout is what lets the findViewById calls below
        // find the two charts inside it.
        inflater.inflate(R.layout.view_trend, this, true)

        // Attributes are read only when inflated from XML; with no AttributeSet the charts keep
        // their own defaults and only the listeners are registered.
        attrs?.let {
            val array = context.obtainStyledAttributes(attrs, R.styleable.TrendChartView, 0, 0)
            // LineChart
            findViewById<TrendLineChartView>(R.id.chart_line).axisLeftWidth = (
                array.getFloat(
                    R.styleable.TrendChartView_trend_chart_axis_left_width_float,
                    0f
                )
            )
            findViewById<TrendLineChartView>(R.id.chart_line).axisLeftMaxAndMinBgEnable = (
                array.getBoolean(
                    R.styleable.TrendChartView_trend_chart_axis_left_max_and_min_bg_enable_bool,
                    false
                )
            )

            // BarChart
            findViewById<TrendBarChartView>(R.id.chart_bar).axisLeftWidth = (
                array.getFloat(
                    R.styleable.TrendChartView_trend_chart_axis_left_width_float,
                    0f
                )
            )

            // BarChart Y值格式化
            when (Enums.Symbol.TargetType.values()[array.getInt(
                R.styleable.TrendChartView_trend_chart_type,
                0
            )]) {
                // 大盤指數
                Enums.Symbol.TargetType.MarketIndex -> {
                    // The trend_chart_type attribute is used as an ordinal into
                    // TargetType.values(), so it must be within the enum's range; the default 0
                    // selects the first constant.
                    findViewById<TrendBarChartView>(R.id.chart_bar).axisLeft.valueFormatter =
                        object : ValueFormatter() {
                            override fun getFormattedValue(value: Float): String {
                                // Zero prints as a plain "0"; other values get one decimal and the
                                // 億 suffix, e.g. 12.34 becomes "12.3億", using the default locale.
                                return if (value == 0f) "0"
                                else String.format("%.1f億", value)
                            }
                        }
                }
                else -> {

                }
            }

            // Recycling returns the TypedArray to the system, so every attribute must be read
            // before this point.
            array.recycle()
        }

        setListeners()
    }

    /**
     * 設定所有Listener
     */
    private fun setListeners() {
        // 手勢連動另一個，取消highlight時兩個圖表一起取消
        setSyncGestureListenerEachOther(
            arrayOf(
                findViewById(R.id.chart_line),
                findViewById(R.id.chart_bar)
            ),
            object : OnGestureEventListener {
                override fun onScrollLeftEnd() {

                }

                override fun onScrollRightEnd() {

                }

                override fun onScrollMiddle() {
                }

                override fun onCancelHighlight() {
                    // Both charts are cleared directly here so that a cancel reported from either
                    // side removes the highlight from the pair together.
                    findViewById<TrendLineChartView>(R.id.chart_line).highlightValue(null, false)
                    findViewById<TrendBarChartView>(R.id.chart_bar).highlightValue(null, false)
                }
            }
        )

        // 各別highlight連動另一個
        setSyncHighlightEachOther(
            arrayOf(
                findViewById(R.id.chart_line),
                findViewById(R.id.chart_bar)
            ),
            object : OnChartValueHighlightListener {
                override fun chartValueSelected(tag: Int, index: Int, e: Entry?) {
                }
            }
        )
    }

    /**
     * 設定圖表資料
     */
    fun initChartData(data: ChartTrendEntity?) {
        // A null entity leaves both charts unchanged; otherwise the same entity feeds both views
        // so they show the same series.
        data?.let {
            findViewById<TrendLineChartView>(R.id.chart_line).setData(data)
            findViewById<TrendBarChartView>(R.id.chart_bar).setData(data)
        }
    }
}
