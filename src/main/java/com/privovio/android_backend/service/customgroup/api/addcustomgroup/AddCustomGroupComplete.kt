/*
 * Reply of addcustomgroup: the group's DocNo and DocName, both nullable, plus CMoneyError's error
 * fields.
 */
package com.privovio.android_backend.service.customgroup.api.addcustomgroup

import com.google.gson.annotations.SerializedName
import com.privovio.android_backend.response.error.CMoneyError

data class AddCustomGroupComplete(
    @SerializedName("DocNo")
    val docNo: Int?,
    @SerializedName("DocName")
    val docName: String?
) : CMoneyError()
