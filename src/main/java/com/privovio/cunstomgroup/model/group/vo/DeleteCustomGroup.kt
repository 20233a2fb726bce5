/*
 * Outcome of deleting a group: a success flag and the deleted group's number.
 */
package com.privovio.cunstomgroup.model.group.vo

data class DeleteCustomGroup(
    private val isSuccess: Boolean,
    private val deletedDocNo: Int
) {
    val docNo: Int get() = deletedDocNo

    fun isTaskSuccess(): Boolean = isSuccess
}
