/*
 * Outcome of creating a group; groupName simply returns docName.
 */
package com.privovio.cunstomgroup.model.group.vo

data class AddCustomGroup(
    val docNo: Int,
    val docName: String
) {
    val groupName: String get() = docName
}
