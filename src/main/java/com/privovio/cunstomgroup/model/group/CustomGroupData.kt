package com.privovio.cunstomgroup.model.group

import com.privovio.android_backend.service.customgroup.api.getcustomgroupwithorderandlist.CustomGroupWithOrderAndList

/**
 * One custom group: its number on the server, its name and its stock keys in the user's order.
 */
data class CustomGroupData(
    val docNo: Int,
    val docName: String,
    val stockList: List<String>
) {
    companion object {
        /**
         * A group without a number or a name can't be edited, so it gives null; a missing item
         * list is an empty group.
         */
        fun migrate(customGroupData: CustomGroupWithOrderAndList.CustomGroup): CustomGroupData? {
            val docNo = customGroupData.docNo ?: return null
            val docName = customGroupData.docName ?: return null
            return CustomGroupData(docNo, docName, customGroupData.itemList.orEmpty())
        }
    }
}
