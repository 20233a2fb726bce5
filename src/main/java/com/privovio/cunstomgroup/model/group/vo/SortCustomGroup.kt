/*
 * Outcome of reordering groups: a success flag and the list of group numbers it carries.
 */
package com.privovio.cunstomgroup.model.group.vo

data class SortCustomGroup(
    private val isSuccess: Boolean,
    private val originGroup: List<Int>
) {
    val docNos: List<Int> get() = originGroup

    fun isTaskSuccess(): Boolean = isSuccess
}
