package com.privovio.laochien.view.stocks

/**
 * The order matches the field checks in LargeTraderSortButtonStateGroup.getSelected.
 */
enum class LargeTraderSortField {
    CODE, // 名稱
    NEARLY_WEEK, // 最新週期
    THE_PAST_TWO_WEEKS, // 最近兩周
    THE_PAST_THREE_WEEKS, // 最近三周
    THE_PAST_FOUR_WEEKS, // 最近四周
}
