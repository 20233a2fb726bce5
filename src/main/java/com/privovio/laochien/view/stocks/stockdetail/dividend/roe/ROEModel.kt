/*
 * Pairs a source record with its computed ROE for one period.
 */
package com.privovio.laochien.view.stocks.stockdetail.dividend.roe

import com.privovio.laochien.model.DtNo13082613

data class ROEModel(
    val dtNo13082613: DtNo13082613,
    val roe: Double
)
