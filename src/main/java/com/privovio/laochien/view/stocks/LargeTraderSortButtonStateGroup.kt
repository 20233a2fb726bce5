/*
 * Keeps the sort state of the code header and four weekly-period headers of the large-trader list.
 * It maps whichever header is not NORMAL to a LargeTraderSortField. reset() clears them all, so
 * one header can be set afterwards.
 */
package com.privovio.laochien.view.stocks

import com.privovio.laochien.view.custom.SortButton
import kotlin.Pair

class LargeTraderSortButtonStateGroup(
    var title: SortButton.State = SortButton.State.NORMAL,
    var tv_title_nearly_week: SortButton.State = SortButton.State.NORMAL,
    var tv_title_the_past_two_weeks: SortButton.State = SortButton.State.NORMAL,
    var tv_title_the_past_three_weeks: SortButton.State = SortButton.State.NORMAL,
    var tv_title_the_past_four_weeks: SortButton.State = SortButton.State.NORMAL
) {
    /**
     * Leaves every header NORMAL, so a later assignment makes that header the only active one.
     */
    fun reset() {
        title = SortButton.State.NORMAL
        tv_title_nearly_week = SortButton.State.NORMAL
        tv_title_the_past_two_weeks = SortButton.State.NORMAL
        tv_title_the_past_three_weeks = SortButton.State.NORMAL
        tv_title_the_past_four_weeks = SortButton.State.NORMAL
    }

    /**
     * The first non-NORMAL field in declaration order wins. For example, with title NORMAL and
     * both tv_title_nearly_week and tv_title_the_past_four_weeks set, NEARLY_WEEK is returned.
     * When all are NORMAL the result is (CODE, NORMAL).
     */
    fun getSelected(): Pair<LargeTraderSortField, SortButton.State> {
        return when {
            title != SortButton.State.NORMAL -> Pair(LargeTraderSortField.CODE, title)
            tv_title_nearly_week != SortButton.State.NORMAL -> Pair(LargeTraderSortField.NEARLY_WEEK, tv_title_nearly_week)
            tv_title_the_past_two_weeks != SortButton.State.NORMAL -> Pair(LargeTraderSortField.THE_PAST_TWO_WEEKS, tv_title_the_past_two_weeks)
            tv_title_the_past_three_weeks != SortButton.State.NORMAL -> Pair(LargeTraderSortField.THE_PAST_THREE_WEEKS, tv_title_the_past_three_weeks)
            tv_title_the_past_four_weeks != SortButton.State.NORMAL -> Pair(LargeTraderSortField.THE_PAST_FOUR_WEEKS, tv_title_the_past_four_weeks)
            else -> Pair(LargeTraderSortField.CODE, title)
        }
    }
}
