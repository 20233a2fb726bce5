/*
 * Lists the fields the analysis list can sort by, as produced by AnalysisSortButtonStateGroup.
 */
package com.privovio.laochien.view.stocks

enum class AnalysisSortField {
    CODE,
    CLOSE,
    QUOTE_CHANG,
    LARGE_TRADER_TRADE_PROPORTION,
    THIS_WEEK_QUOTE_CHANGE_TOTAL,
    DEAL_VOLUME
}
