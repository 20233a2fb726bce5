/*
 * A deserialization target that pairs isSuccess with its superclass's fields. toRealResponse hands
 * on only isSuccess, as a ChangeIsNeedPushComplete.
 */
package com.privovio.android_backend.service.notification.api.changeisneedpush.responsebody

import com.privovio.android_backend.response.error.CMoneyError
import com.privovio.android_backend.response.witherror.IWithError
import com.google.gson.annotations.SerializedName

data class ChangeIsNeedPushCompleteWithError(
    @SerializedName("IsSuccess")
    val isSuccess: Boolean?
) : CMoneyError(), IWithError<ChangeIsNeedPushComplete> {
    override fun toRealResponse(): ChangeIsNeedPushComplete = ChangeIsNeedPushComplete(isSuccess)
}
