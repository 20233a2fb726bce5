/*
 * Pairs a stock tag with a success flag for its operation.
 */
package com.privovio.community.variable.labelstock

import com.privovio.community.variable.forum.post.head.StockTag

data class LabelStockResult(
    val success: Boolean,
    val stockTag: StockTag
)
