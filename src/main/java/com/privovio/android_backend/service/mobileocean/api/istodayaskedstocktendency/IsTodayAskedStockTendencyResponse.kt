/*
 * Wraps a single nullable flag that Gson reads from the "IsAsked" key.
 */
package com.privovio.android_backend.service.mobileocean.api.istodayaskedstocktendency

import com.google.gson.annotations.SerializedName

/**
 * The flag is null when the key is missing, so callers must handle three states.
 */
data class IsTodayAskedStockTendencyResponse(@SerializedName("IsAsked") val isAsked: Boolean?)
