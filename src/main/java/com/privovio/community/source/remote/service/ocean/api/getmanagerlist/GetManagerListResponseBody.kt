/*
 * Maps the parsed Creator/Managers JSON fields into a GetManagerList through ErrorHandle's
 * toRealResponse.
 */
package com.privovio.community.source.remote.service.ocean.api.getmanagerlist

import com.privovio.community.source.remote.service.ocean.ErrorHandle
import com.google.gson.annotations.SerializedName

/**
 * @param creator 創建者
 * @param managers 非創建者其他管理者
 */
data class GetManagerListResponseBody(
    @SerializedName("Creator")
    val creator: ManagerInfo?,
    @SerializedName("Managers")
    val managers: List<ManagerInfo>?
) : ErrorHandle<GetManagerList>() {

    override fun toRealResponse(): GetManagerList {
        // Both fields are copied as-is, so a missing Creator or Managers value stays null in the
        // result.
        return GetManagerList(creator, managers)
    }
}
