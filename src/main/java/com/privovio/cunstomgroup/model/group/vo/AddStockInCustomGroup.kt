/*
 * Outcome of adding a stock: a success flag and the group as returned afterwards, exposed
 * read-only.
 */
package com.privovio.cunstomgroup.model.group.vo

import com.privovio.cunstomgroup.model.group.CustomGroupData

data class AddStockInCustomGroup(
    private val isSuccess: Boolean,
    private val newCustomGroupData: CustomGroupData
) {
    val customGroupData: CustomGroupData get() = newCustomGroupData

    fun isTaskSuccess(): Boolean = isSuccess
}
