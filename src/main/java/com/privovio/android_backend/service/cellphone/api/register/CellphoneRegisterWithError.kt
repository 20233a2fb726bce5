/*
 * Register response type that extends CMoneyError and implements IWithError, reading the same
 * IsSuccess key as CellphoneRegister.
 */
package com.privovio.android_backend.service.cellphone.api.register

import com.privovio.android_backend.response.error.CMoneyError
import com.privovio.android_backend.response.witherror.IWithError
import com.google.gson.annotations.SerializedName

data class CellphoneRegisterWithError(
    @SerializedName("IsSuccess")
    val isSuccess: Boolean?
) : CMoneyError(), IWithError<CellphoneRegister> {
    /**
     * Copies isSuccess, including a null value, into a plain CellphoneRegister that has no
     * CMoneyError part.
     */
    override fun toRealResponse(): CellphoneRegister {
        return CellphoneRegister(
            isSuccess
        )
    }
}
