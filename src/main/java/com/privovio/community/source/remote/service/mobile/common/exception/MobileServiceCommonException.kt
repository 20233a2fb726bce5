package com.privovio.community.source.remote.service.mobile.common.exception

/**
 * 共用的 Exception
 * @property code 錯誤代碼
 * @property message 錯誤訊息
 */
class MobileServiceCommonException(
    val code: Int,
    override val message: String
) : Exception()
