/*
 * One named, typed entry of a data definition, parsed by Gson; either field may be null.
 */
package com.privovio.android_backend.service.additionalinformationrevisit.api.getdatadifinition

import com.google.gson.annotations.SerializedName

data class Definition(
    @SerializedName("name")
    val name: String?,
    @SerializedName("type")
    val type: String?
)
