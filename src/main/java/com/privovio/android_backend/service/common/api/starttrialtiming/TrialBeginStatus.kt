/*
 * Holds the trial-start reply: whether a trial is allowed and its remaining seconds, both
 * nullable.
 */
package com.privovio.android_backend.service.common.api.starttrialtiming

import com.google.gson.annotations.SerializedName

data class TrialBeginStatus(
    @SerializedName("CanTrial")
    val canTrial: Boolean?,
    @SerializedName("TrialRemainingSeconds")
    val trialRemainingSeconds: Int?
)
