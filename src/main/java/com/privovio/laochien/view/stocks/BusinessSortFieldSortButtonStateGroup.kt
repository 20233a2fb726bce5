/*
 * Holds one SortButton.State per header column and maps the first non-NORMAL column to a
 * ChipAnalysisSortField. reset returns every column to NORMAL.
 */
package com.privovio.laochien.view.stocks

import com.privovio.laochien.view.custom.SortButton

class BusinessSortFieldSortButtonStateGroup(
        var title: SortButton.State = SortButton.State.NORMAL,
        var tv_title_nearly_one_month_income_yoy: SortButton.State = SortButton.State.NORMAL,
        var tv_title_nearly_two_months_income_yoy: SortButton.State = SortButton.State.NORMAL,
        var tv_title_nearly_three_months_income_yoy: SortButton.State = SortButton.State.NORMAL,
        var tv_title_income_mom: SortButton.State = SortButton.State.NORMAL
) {

    fun reset() {
        title = SortButton.State.NORMAL
        tv_title_nearly_one_month_income_yoy = SortButton.State.NORMAL
        tv_title_nearly_two_months_income_yoy = SortButton.State.NORMAL
        tv_title_nearly_three_months_income_yoy = SortButton.State.NORMAL
        tv_title_income_mom = SortButton.State.NORMAL
    }

    /**
     * Checks run in declaration order, and the first non-NORMAL column wins. The pairing is
     * positional: the n-th column gives the n-th enum constant. When all columns are NORMAL, the
     * result is CODE paired with NORMAL, so the state tells whether any sort is active.
     */
    fun getSelected(): Pair<ChipAnalysisSortField, SortButton.State> {
        return if (title != SortButton.State.NORMAL)
            ChipAnalysisSortField.CODE to title
        else if (tv_title_nearly_one_month_income_yoy != SortButton.State.NORMAL)
            ChipAnalysisSortField.FOREIGN_OVER_BUY_SELL_5D to tv_title_nearly_one_month_income_yoy
        else if (tv_title_nearly_two_months_income_yoy != SortButton.State.NORMAL)
            ChipAnalysisSortField.FOREIGN_SHARE_RATIO to tv_title_nearly_two_months_income_yoy
        else if (tv_title_nearly_three_months_income_yoy != SortButton.State.NORMAL) {
            ChipAnalysisSortField.INVESTEMENT_OVER_BUY_SELL_5D to tv_title_nearly_three_months_income_yoy
        } else if (tv_title_income_mom != SortButton.State.NORMAL)
            ChipAnalysisSortField.INVESTEMENT_SHARE_RATIO to tv_title_income_mom
        else
            ChipAnalysisSortField.CODE to title
    }
}
