package com.privovio.android_backend.service.common.api.checkauthlife

import com.google.gson.annotations.SerializedName

/**
 * session
 * @param isLegal session 状态
 * @param isNeedRenewMention 是否需要提醒更新
 * @see MobileServiceCommon.isAuthTokenExpired
 */
data class AuthTokenStatus(
    @SerializedName("IsLegal")
    val isLegal: Boolean?,
    @SerializedName("IsNeedRenewMention")
    val isNeedRenewMention: Boolean?
)
