/*
 * Gson fills both lists from the JSON keys "dataDefinition" and "keyNamePath"; either stays null
 * when its key is absent.
 */
package com.privovio.android_backend.service.additionalinformationrevisit.api.getdatadifinition

import com.google.gson.annotations.SerializedName

data class DataDefinition(
    @SerializedName("dataDefinition")
    val dataDefinition: List<Definition>?,
    @SerializedName("keyNamePath")
    val keyNamePath: List<List<String>>?
)
