/*
 * Bundles five change ratios, each 0.0 by default, with a DtNo13233313 value that must be
 * supplied.
 */
package com.privovio.laochien.viewModel

import com.privovio.laochien.model.DtNo13233313

data class ShareHolderRatioModel (
    val over100LargeTraderChangeRatio: Double = 0.0,
    val over200LargeTraderChangeRatio: Double = 0.0,
    val over400LargeTraderChangeRatio: Double = 0.0,
    val over1000LargeTraderChangeRatio: Double = 0.0,
    val below100SmallTraderChangeRatio: Double = 0.0,
    val dtNo13233313: DtNo13233313
)
