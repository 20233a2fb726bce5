package com.privovio.android_backend.service.customgroup.api.updatecustomlist

import com.google.gson.annotations.SerializedName
import com.privovio.android_backend.response.error.CMoneyError

/**
 * The {IsSuccess} reply of updatecustomlist, also given by deletecustomgroup,
 * updatecustomgroupname and updatecustomgrouporder.
 */
data class UpdateCustomListComplete(
    @SerializedName("IsSuccess")
    val isSuccess: Boolean?
) : CMoneyError()
