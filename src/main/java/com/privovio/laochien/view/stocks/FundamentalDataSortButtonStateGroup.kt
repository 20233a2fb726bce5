/*
 * Keeps the sort state of eight fundamental-data column headers and reports which header drives
 * the sort. Only one header is meant to be non-NORMAL at a time. reset() puts every header back to
 * NORMAL, so setting one field right after it keeps that rule. getSelected() then turns the active
 * header into a FundamentalDataSortField paired with its state.
 */
package com.privovio.laochien.view.stocks

import com.privovio.laochien.view.custom.SortButton
import kotlin.Pair

class FundamentalDataSortButtonStateGroup(
    var title: SortButton.State = SortButton.State.NORMAL,
    var tv_title_close: SortButton.State = SortButton.State.NORMAL,
    var tv_title_pe_ratio_estimate: SortButton.State = SortButton.State.NORMAL,
    var tv_title_month_income_yoy: SortButton.State = SortButton.State.NORMAL,
    var tv_title_gross_margin: SortButton.State = SortButton.State.NORMAL,
    var tv_title_dividend_yield: SortButton.State = SortButton.State.NORMAL,
    var tv_title_roe: SortButton.State = SortButton.State.NORMAL,
    var tv_title_roa: SortButton.State = SortButton.State.NORMAL
) {
    /**
     * Run this before giving a new header a state; otherwise an earlier header that is still set
     * can win in getSelected().
     */
    fun reset() {
        title = SortButton.State.NORMAL
        tv_title_close = SortButton.State.NORMAL
        tv_title_pe_ratio_estimate = SortButton.State.NORMAL
        tv_title_month_income_yoy = SortButton.State.NORMAL
        tv_title_gross_margin = SortButton.State.NORMAL
        tv_title_dividend_yield = SortButton.State.NORMAL
        tv_title_roe = SortButton.State.NORMAL
        tv_title_roa = SortButton.State.NORMAL
    }

    /**
     * Checks the fields in declaration order and returns the first one that is not NORMAL. For
     * example, if both tv_title_close and tv_title_roe are set, CLOSE wins. When every field is
     * NORMAL it falls back to (CODE, NORMAL), so callers always get a field.
     */
    fun getSelected(): Pair<FundamentalDataSortField, SortButton.State> {
        return when {
            title != SortButton.State.NORMAL -> Pair(FundamentalDataSortField.CODE, title)
            tv_title_close != SortButton.State.NORMAL -> Pair(FundamentalDataSortField.CLOSE, tv_title_close)
            tv_title_pe_ratio_estimate != SortButton.State.NORMAL -> Pair(FundamentalDataSortField.PE_RATIO_ESTIMATE, tv_title_pe_ratio_estimate)
            tv_title_month_income_yoy != SortButton.State.NORMAL -> Pair(FundamentalDataSortField.MONTH_INCOME_YOY, tv_title_month_income_yoy)
            tv_title_gross_margin != SortButton.State.NORMAL -> Pair(FundamentalDataSortField.GROSS_MARGIN, tv_title_gross_margin)
            tv_title_dividend_yield != SortButton.State.NORMAL -> Pair(FundamentalDataSortField.DIVIDEND_YIELD, tv_title_dividend_yield)
            tv_title_roe != SortButton.State.NORMAL -> Pair(FundamentalDataSortField.ROE, tv_title_roe)
            tv_title_roa != SortButton.State.NORMAL -> Pair(FundamentalDataSortField.ROA, tv_title_roa)
            else -> Pair(FundamentalDataSortField.CODE, title)
        }
    }
}
