/*
 * Reply of getcustomgroupandlist: a nullable list of groups, each with number, name, item codes
 * and its own Order value, plus the CMoneyError fields that bodyOrThrow checks. Nothing here sorts
 * the groups by Order.
 */
package com.privovio.android_backend.service.customgroup.api.getcustomgroupwithorderandlist

import com.google.gson.annotations.SerializedName
import com.privovio.android_backend.response.error.CMoneyError

data class CustomGroupWithOrderAndList(
    @SerializedName("Group")
    val group: List<CustomGroup>?
) : CMoneyError() {

    /**
     * 一個自選股群組
     * @property itemList 群組內的商品代號, 依使用者排序
     * @property order 群組的順序
     */
    data class CustomGroup(
        @SerializedName("DocNo")
        val docNo: Int?,
        @SerializedName("DocName")
        val docName: String?,
        @SerializedName("ItemList")
        val itemList: List<String>?,
        @SerializedName("Order")
        val order: Int?
    )
}
