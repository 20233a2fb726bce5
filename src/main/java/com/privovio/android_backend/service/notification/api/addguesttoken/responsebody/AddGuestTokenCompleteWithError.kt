/*
 * Parses IsSuccess together with CMoneyError's error fields; toRealResponse drops the error part
 * and copies the flag into an AddGuestTokenComplete.
 */
package com.privovio.android_backend.service.notification.api.addguesttoken.responsebody

import com.privovio.android_backend.response.error.CMoneyError
import com.privovio.android_backend.response.witherror.IWithError
import com.google.gson.annotations.SerializedName

data class AddGuestTokenCompleteWithError(
    @SerializedName("IsSuccess")
    val isSuccess: Boolean?
) : CMoneyError(), IWithError<AddGuestTokenComplete> {
    override fun toRealResponse(): AddGuestTokenComplete = AddGuestTokenComplete(isSuccess)
}
