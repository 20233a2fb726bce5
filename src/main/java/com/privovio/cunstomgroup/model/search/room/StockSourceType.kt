package com.privovio.cunstomgroup.model.search.room

/**
 * The market a search page works on; it travels between pages by name.
 */
enum class StockSourceType {
    TW, US
}
