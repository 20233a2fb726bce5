/*
 * Gson-mapped signal table of column names and string-cell rows; each list is null if its key is
 * absent.
 */
package com.privovio.android_backend.service.cmportal.api.getsignals

import com.google.gson.annotations.SerializedName

data class CmPortalSignal (
    @SerializedName("Columns")
    val columns : List<String>?,
    @SerializedName("Rows")
    val rows : List<List<String>>?
)
