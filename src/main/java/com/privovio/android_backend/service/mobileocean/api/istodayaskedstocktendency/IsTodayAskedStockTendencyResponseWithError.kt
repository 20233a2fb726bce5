/*
 * Parses "IsAsked" alongside the inherited CMoneyError part. toRealResponse then drops that part
 * and keeps only the flag.
 */
package com.privovio.android_backend.service.mobileocean.api.istodayaskedstocktendency

import com.privovio.android_backend.response.error.CMoneyError
import com.privovio.android_backend.response.witherror.IWithError
import com.google.gson.annotations.SerializedName

data class IsTodayAskedStockTendencyResponseWithError(@SerializedName("IsAsked")
                                                      val isAsked: Boolean?) : CMoneyError() , IWithError<IsTodayAskedStockTendencyResponse>{
    /**
     * The flag is copied unchanged, so a missing key still gives null here.
     */
    override fun toRealResponse(): IsTodayAskedStockTendencyResponse {
        return IsTodayAskedStockTendencyResponse(isAsked)
    }
}
