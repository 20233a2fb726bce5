package com.privovio.laochien.view.stocks

/**
 * The order matches the field checks in FundamentalDataSortButtonStateGroup.getSelected.
 */
enum class FundamentalDataSortField {
    CODE, // 名稱
    CLOSE, // 股票價格
    PE_RATIO_ESTIMATE, // 預估本益比
    MONTH_INCOME_YOY, // 營收年成長
    GROSS_MARGIN, // 毛利率
    DIVIDEND_YIELD, // 殖利率
    ROE, // 股東權益報酬率
    ROA // 總資產報酬率
}
