/*
 * Candle period passed to KChartManager.setData, where only Day gets date labels.
 */
package com.privovio.laochien.chart.kchart

enum class CandleChartFrameSize {
    Day, Week
}
