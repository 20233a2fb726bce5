package com.privovio.community.source.remote.service.ocean.api.getmanagerlist

import com.google.gson.annotations.SerializedName

/**
 * 取得頻道管理者列表
 *
 * @param creator 創建者
 * @param managers 非創建者其他管理者
 */
data class GetManagerList(
    @SerializedName("Creator")
    val creator: ManagerInfo?,
    @SerializedName("Managers")
    val managers: List<ManagerInfo>?
)
