/*
 * Holds one insider-trader row: a code, a name and four weekly figures. Every field has a default.
 */
package com.privovio.laochien.service

data class LaoChienInsiderTrader(val code: String = "",
                                 val name: String = "",
                                 val near1Week: Double = Double.MIN_VALUE,
                                 val near2Week: Double = Double.MIN_VALUE,
                                 val near3Week: Double = Double.MIN_VALUE,
                                 val near4Week: Double = Double.MIN_VALUE) {
    companion object {
        val empty = LaoChienInsiderTrader()
    }
}
