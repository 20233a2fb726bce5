package com.privovio.laochien.view.stocks.stockdetail

/**
 * Bundle keys for this fragment's arguments, visible only inside this file.
 */
private const val ARG_CURRENT_STOCK_INDEX = "ARG_CURRENT_STOCK_INDEX"
private const val ARG_STOCK_CODES = "stock_codes"
private const val ARG_SHOULD_FINISH_ACTIVITY = "shouldFinishActivity"
