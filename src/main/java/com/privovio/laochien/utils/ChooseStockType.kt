/*
 * Enum holding exactly two constants, CHOOSE and GROUP_STOCK, and nothing else.
 */
package com.privovio.laochien.utils

enum class ChooseStockType {
    CHOOSE, GROUP_STOCK
}
