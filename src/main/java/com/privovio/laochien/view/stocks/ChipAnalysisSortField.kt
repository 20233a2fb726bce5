/*
 * Lists the fields returned by BusinessSortFieldSortButtonStateGroup.getSelected.
 */
package com.privovio.laochien.view.stocks

enum class ChipAnalysisSortField {
    CODE,
    FOREIGN_OVER_BUY_SELL_5D,
    FOREIGN_SHARE_RATIO,
    INVESTEMENT_OVER_BUY_SELL_5D,
    INVESTEMENT_SHARE_RATIO
}
