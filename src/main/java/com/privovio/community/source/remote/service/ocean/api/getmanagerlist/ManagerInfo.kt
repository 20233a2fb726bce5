package com.privovio.community.source.remote.service.ocean.api.getmanagerlist

import com.google.gson.annotations.SerializedName

/**
 * @param channelId 管理者id
 * @param channelName 管理者名字
 * @param description 管理者描述
 * @param image 管理者大頭貼
 */
data class ManagerInfo(
    @SerializedName("ChannelId")
    val channelId: Long?,
    @SerializedName("ChannelName")
    val channelName: String?,
    @SerializedName("Description")
    val description: String?,
    @SerializedName("Image")
    val image: String?
)
