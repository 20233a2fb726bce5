package com.privovio.android_backend.service.common

/**
 * 手机 模块 的错误回应
 * @param code 标识错误种类
 * @param message 错误成因
 * @see MobileServiceCommon
 */
class CommonServiceException(
    val code: Int,
    override val message: String
) : Exception()
