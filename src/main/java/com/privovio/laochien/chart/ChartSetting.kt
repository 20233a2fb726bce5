package com.privovio.laochien.chart

import android.graphics.Color

/**
 * Chart colours shared by the renderers: red for up, green for down, as on the Taiwan market.
 */
object ChartSetting {
    val colorUpRed = Color.parseColor("#ff1600")
    val colorDownGreen = Color.parseColor("#13b634")
    val colorNormal = Color.parseColor("#7b7b7b")
    val colorHighlight = Color.parseColor("#424242")
    val lineDataSetRedColor = colorUpRed
    val lineDataSetGreenColor = colorDownGreen
    val lineColor = Color.parseColor("#979797")
    val xAxisLableColor = Color.parseColor("#7b7b7b")
    val barColor = Color.parseColor("#979797")

    fun getMaColor1() = Color.parseColor("#dc269a")

    fun getMaColor2() = Color.parseColor("#ffee2f")

    fun getMaColor3() = Color.parseColor("#09adba")
}
