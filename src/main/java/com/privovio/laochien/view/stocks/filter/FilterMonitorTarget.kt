/*
 * A closed set of filter monitor targets. Each carries an integer apiParam that defaults to 1
 * through 5, and only CustomTargets also requires a customGroupDocNo.
 */
package com.privovio.laochien.view.stocks.filter

sealed class FilterMonitorTarget {
    abstract val apiParam: Int

    class TseAndOtc(override val apiParam: Int = 1): FilterMonitorTarget()
    class StockFutures(override val apiParam: Int = 2): FilterMonitorTarget()
    class DayTrade(override val apiParam: Int = 3): FilterMonitorTarget()
    class ConvertibleBond(override val apiParam: Int = 4): FilterMonitorTarget()
    class CustomTargets(override val apiParam: Int = 5, val customGroupDocNo: Int): FilterMonitorTarget()
}
