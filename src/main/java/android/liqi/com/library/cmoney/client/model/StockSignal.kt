/*
 * Fifteen flags for one stock, all false until set; after equitiesOver20E, the next seven flags
 * and the last seven mirror each other in order, e.g. goldCross and deadCross.
 */
package android.liqi.com.library.cmoney.client.model

class StockSignal(val stockID: String) {
    var equitiesOver20E = false
    var higherThanTrend = false
    var gapAndOverPrice = false
    var strongList = false
    var trendUpward = false
    var overDay20MA = false
    var breakthrough = false
    var goldCross = false
    var lowerThanTrend = false
    var gapAndDownPrice = false
    var weakList = false
    var trendDownward = false
    var fallBelowDay20MA = false
    var fallback = false
    var deadCross = false
}
