/*
 * Request body that Gson writes under the keys AppId, Guid and AuthToken, all three required.
 */
package com.privovio.android_backend.service.cmportal.api.gettarget

import com.google.gson.annotations.SerializedName

data class GetTargetRequestBody(
    @SerializedName("AppId")
    val appId : Int,
    @SerializedName("Guid")
    val guid : String,
    @SerializedName("AuthToken")
    val authToken : String
)
