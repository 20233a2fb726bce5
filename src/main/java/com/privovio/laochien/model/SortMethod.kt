/*
 * Sort orders by stock code or by price, each ascending or descending.
 */
package com.privovio.laochien.model

enum class SortMethod {
    CODE_ASC,
    CODE_DESC,
    PRICE_ASC,
    PRICE_DESC,
}
