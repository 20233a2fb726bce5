/*
 * Holds a chart bar entry paired with an Int, plus an optional broker sale.
 */
package com.privovio.laochien.viewModel

import com.privovio.laochien.model.BrokerSale
import com.github.mikephil.charting.data.BarEntry

data class BrokerSaleEntity(
        val barData: Pair<BarEntry, Int>,
        val brokerSale: BrokerSale?
)
