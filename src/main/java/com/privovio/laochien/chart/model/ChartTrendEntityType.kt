/*
 * Chooses how ChartTrendEntity derives y-axis bounds: market index or stock.
 */
package com.privovio.laochien.chart.model

enum class ChartTrendEntityType{
    MARKETINDEX,
    STOCK
}
