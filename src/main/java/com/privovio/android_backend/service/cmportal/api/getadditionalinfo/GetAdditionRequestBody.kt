/*
 * Request body Gson writes under keys AppId, Guid, AuthToken and SettingId; no field is nullable,
 * so all four are always sent.
 */
package com.privovio.android_backend.service.cmportal.api.getadditionalinfo

import com.google.gson.annotations.SerializedName

data class GetAdditionRequestBody(
    @SerializedName("AppId")
    val appId : Int,
    @SerializedName("Guid")
    val guid : String,
    @SerializedName("AuthToken")
    val authToken : String,
    @SerializedName("SettingId")
    val settingId : Int
)
