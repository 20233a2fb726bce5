/*
 * Holds one stock row: a nullable closing price, a DtNoObject.Data6274632 record, open, hight and
 * low prices that default to 0.0, an optional updown and a LargeTraderAppraisal that defaults to
 * NoComment.
 */
package com.privovio.laochien.view.stocks

import android.liqi.com.library.cmoney.client.model.api.DtNoObject
import com.privovio.laochien.view.stocks.analysis.LargeTraderAppraisal
import java.io.Serializable

data class CustomData6274632(
    val close_price: Double?,
    var dtNoObject: DtNoObject.Data6274632,
    var open: Double = 0.0,
    var hight: Double = 0.0,
    var low: Double = 0.0,
    var updown: Double? = null,
    val largeTraderAppraisal: LargeTraderAppraisal = LargeTraderAppraisal.NoComment
) : Serializable
