/*
 * Holds buy and sell piece counts for one date; every field may be null.
 */
package com.privovio.laochien.model

import java.util.Date

data class BrokerSale(
    val date: Date?,
    val buyPieces: Int?,
    val sellPieces: Int?
)
