package com.privovio.android_backend.service.common.api.adddeviceidentification

import com.google.gson.annotations.SerializedName

/**
 * 新增装置识别码 储存结果
 * @param isSuccess 是否新增成功
 */
data class AddDeviceIdentificationComplete(
    @SerializedName("IsSuccess")
    val isSuccess: Boolean
)
