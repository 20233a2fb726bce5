/*
 * Pairs one month-income data record with its accumulated year-over-year value.
 */
package com.privovio.laochien.viewModel

import android.liqi.com.library.cmoney.client.model.api.DtNoObject

data class DetailMonthIncomeModel(
    val dtNoData6386271: DtNoObject.Data6386271,
    val accumulationYOY: Double
)
