/*
 * Holds one SortButton.State per header column of the analysis stock list and turns the first
 * non-NORMAL column into an AnalysisSortField. reset clears every column back to NORMAL.
 * getSelected reads the columns in a fixed order.
 */
package com.privovio.laochien.view.stocks

import com.privovio.laochien.view.custom.SortButton

class AnalysisSortButtonStateGroup(
        var title: SortButton.State = SortButton.State.NORMAL,
        var tv_title_close: SortButton.State = SortButton.State.NORMAL,
        var tv_title_quote_change: SortButton.State = SortButton.State.NORMAL,
        var tv_title_large_trader_trade_proportion: SortButton.State = SortButton.State.NORMAL,
        var tv_title_this_week_quote_change_total: SortButton.State = SortButton.State.NORMAL,
        var tv_title_deal_volume: SortButton.State = SortButton.State.NORMAL
) {

    fun reset() {
        title = SortButton.State.NORMAL
        tv_title_close = SortButton.State.NORMAL
        tv_title_quote_change = SortButton.State.NORMAL
        tv_title_large_trader_trade_proportion = SortButton.State.NORMAL
        tv_title_this_week_quote_change_total = SortButton.State.NORMAL
        tv_title_deal_volume = SortButton.State.NORMAL
    }

    /**
     * Columns are checked in declaration order, and the first non-NORMAL one wins. For example, if
     * both tv_title_close and tv_title_deal_volume are non-NORMAL, the result is CLOSE paired with
     * tv_title_close's state. If every column is NORMAL, the result is CODE paired with NORMAL.
     * Callers must check the state, not only the field, to tell that nothing is selected.
     */
    fun getSelected(): Pair<AnalysisSortField, SortButton.State> {
        return if (title != SortButton.State.NORMAL)
            AnalysisSortField.CODE to title
        else if (tv_title_close != SortButton.State.NORMAL)
            AnalysisSortField.CLOSE to tv_title_close
        else if (tv_title_quote_change != SortButton.State.NORMAL)
            AnalysisSortField.QUOTE_CHANG to tv_title_quote_change
        else if (tv_title_large_trader_trade_proportion != SortButton.State.NORMAL) {
            AnalysisSortField.LARGE_TRADER_TRADE_PROPORTION to tv_title_large_trader_trade_proportion
        } else if (tv_title_this_week_quote_change_total != SortButton.State.NORMAL)
            AnalysisSortField.THIS_WEEK_QUOTE_CHANGE_TOTAL to tv_title_this_week_quote_change_total
        else if (tv_title_deal_volume != SortButton.State.NORMAL)
            AnalysisSortField.DEAL_VOLUME to tv_title_deal_volume
        else
            AnalysisSortField.CODE to title
    }
}
