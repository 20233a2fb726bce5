/*
 * Contract exposing a target's code and name as strings.
 */
package com.privovio.laochien.viewModel

interface ChooseStockTitle {
    fun targetCode(): String
    fun targetName(): String
}
