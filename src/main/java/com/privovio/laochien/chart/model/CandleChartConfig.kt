/*
 * Immutable candlestick chart settings: drag and double-tap zoom default to enabled, and the four
 * extra edge offsets default to zero.
 */
package com.privovio.laochien.chart.model

data class CandleChartConfig(
    //是否可以拖动
    val isDragEnabled : Boolean = true,
    //是否双击缩放
    val isDoubleTapToZoomEnabled : Boolean = true,
    //添加K线圖左边偏移大小
    val extraOffsetLeft : Float = 0f,
    //添加K線圖右邊偏移大小
    val extraOffsetRight : Float = 0f,
    //添加K線圖上方偏移大小
    val extraOffsetTop : Float = 0f,
    //添加K線圖下方偏移大小
    val extraOffsetBottom : Float = 0f
)
