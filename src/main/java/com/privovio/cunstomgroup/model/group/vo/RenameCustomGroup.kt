/*
 * Outcome of renaming a group: a success flag, the group's number and the requested name.
 */
package com.privovio.cunstomgroup.model.group.vo

data class RenameCustomGroup(
    private val isSuccess: Boolean,
    private val groupDocNo: Int,
    val newName: String
) {
    val docNo: Int get() = groupDocNo

    fun isTaskSuccess(): Boolean = isSuccess
}
