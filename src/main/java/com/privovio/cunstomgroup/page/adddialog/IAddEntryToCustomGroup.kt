package com.privovio.cunstomgroup.page.adddialog

import com.privovio.cunstomgroup.model.group.CustomGroupData

/**
 * Implemented by the activity that hosts the add dialog: it owns the groups and makes the change.
 */
interface IAddEntryToCustomGroup {
    fun addEntryToCustomGroup(
        isFromHistory: Boolean,
        docNo: Int,
        commKey: String,
        commName: String,
        marketType: Int
    )

    fun getCustomGroupData(): List<CustomGroupData>
}
