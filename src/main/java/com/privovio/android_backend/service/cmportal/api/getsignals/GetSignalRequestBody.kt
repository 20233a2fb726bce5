/*
 * Request body with the same keys as GetAdditionRequestBody except SettingId.
 */
package com.privovio.android_backend.service.cmportal.api.getsignals

import com.google.gson.annotations.SerializedName

data class GetSignalRequestBody(
    @SerializedName("AppId")
    val appId : Int,
    @SerializedName("Guid")
    val guid : String,
    @SerializedName("AuthToken")
    val authToken : String
)
