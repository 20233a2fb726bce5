package com.privovio.android_backend.service.realtimeaftermarket.api.getdtno

import com.google.gson.annotations.SerializedName
import com.privovio.android_backend.response.error.CMoneyError

/**
 * A DtNo table: [title] names the columns, each row of [data] holds one cell per column.
 */
data class DtnoData(
    @SerializedName("Title")
    val title: List<String>?,
    @SerializedName("Data")
    val data: List<List<String>?>?
) : CMoneyError()
