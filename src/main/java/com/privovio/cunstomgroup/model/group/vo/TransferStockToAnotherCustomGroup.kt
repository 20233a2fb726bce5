/*
 * Outcome of moving a stock between groups: a success flag and both groups as returned.
 */
package com.privovio.cunstomgroup.model.group.vo

import com.privovio.cunstomgroup.model.group.CustomGroupData

data class TransferStockToAnotherCustomGroup(
    private val isSuccess: Boolean,
    val fromGroup: CustomGroupData,
    val toGroup: CustomGroupData
) {
    fun isTaskSuccess(): Boolean = isSuccess
}
