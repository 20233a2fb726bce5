/*
 * A deserialization target that adds isSuccess to its superclass's fields. toRealResponse copies
 * only isSuccess into AddNotifiedArrivedCountComplete, so the superclass's fields do not reach the
 * plain response.
 */
package com.privovio.android_backend.service.notification.api.addnotifiedarrivedcount.responsebody

import com.privovio.android_backend.response.error.CMoneyError
import com.privovio.android_backend.response.witherror.IWithError
import com.google.gson.annotations.SerializedName

data class AddNotifiedArrivedCountCompleteWithError(
    @SerializedName("IsSuccess")
    val isSuccess: Boolean?
) : CMoneyError(), IWithError<AddNotifiedArrivedCountComplete> {
    override fun toRealResponse(): AddNotifiedArrivedCountComplete = AddNotifiedArrivedCountComplete(isSuccess)
}
