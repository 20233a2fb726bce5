/*
 * Gson-mapped register result whose isSuccess flag comes from the JSON key IsSuccess.
 */
package com.privovio.android_backend.service.cellphone.api.register

import com.google.gson.annotations.SerializedName

data class CellphoneRegister(
    @SerializedName("IsSuccess")
    val isSuccess: Boolean?
)
