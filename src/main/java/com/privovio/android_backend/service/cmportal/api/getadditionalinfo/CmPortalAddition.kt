/*
 * Gson-mapped table reply: column names plus rows of string cells; either list may be null.
 */
package com.privovio.android_backend.service.cmportal.api.getadditionalinfo

import com.google.gson.annotations.SerializedName

data class CmPortalAddition (
    @SerializedName("Columns")
    val columns : List<String>?,
    @SerializedName("Rows")
    val rows : List<List<String>>?
)
