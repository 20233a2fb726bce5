/*
 * Table reply with column names and rows of string cells; either list is null when absent.
 */
package com.privovio.android_backend.service.cmportal.api.gettarget

import com.google.gson.annotations.SerializedName

data class CmPortalTarget (
    @SerializedName("Columns")
    val columns : List<String>?,
    @SerializedName("Rows")
    val rows : List<List<String>>?
)
