/*
 * Holds the trial-pause reply, a single IsSuccess flag mapped by Gson.
 */
package com.privovio.android_backend.service.common.api.pausetrialtiming

import com.google.gson.annotations.SerializedName

data class TrialPauseStatus(
    @SerializedName("IsSuccess")
    val isSuccess: Boolean
)
