/*
 * A deserialization target carrying isSuccess alongside its superclass's fields. toRealResponse
 * builds AddNotifiedClickedCountComplete from isSuccess alone and leaves everything inherited
 * behind.
 */
package com.privovio.android_backend.service.notification.api.addnotifiedclickedcount.responsebody

import com.privovio.android_backend.response.error.CMoneyError
import com.privovio.android_backend.response.witherror.IWithError
import com.google.gson.annotations.SerializedName

data class AddNotifiedClickedCountCompleteWithError(
    @SerializedName("IsSuccess")
    val isSuccess: Boolean?
) : CMoneyError(), IWithError<AddNotifiedClickedCountComplete> {
    override fun toRealResponse(): AddNotifiedClickedCountComplete = AddNotifiedClickedCountComplete(isSuccess)
}
