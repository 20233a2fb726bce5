/*
 * Parses IsSuccess together with CMoneyError's error fields; toRealResponse drops the error part
 * and copies the flag into an AddMemberTokenComplete.
 */
package com.privovio.android_backend.service.notification.api.addmembertoken.responsebody

import com.privovio.android_backend.response.error.CMoneyError
import com.privovio.android_backend.response.witherror.IWithError
import com.google.gson.annotations.SerializedName

data class AddMemberTokenCompleteWithError(
    @SerializedName("IsSuccess")
    val isSuccess: Boolean?
) : CMoneyError(), IWithError<AddMemberTokenComplete> {
    override fun toRealResponse(): AddMemberTokenComplete = AddMemberTokenComplete(isSuccess)
}
