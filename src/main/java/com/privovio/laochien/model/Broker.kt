/*
 * Holds one broker's figures for a stock; only stockId is required, the rest may be null.
 */
package com.privovio.laochien.model

data class Broker(
    val stockId: String,
    val rank: Int?,
    val codeName: String?,
    val name: String?,
    val buyPieces: Int?,
    val profitAndLoss: Int?
)
