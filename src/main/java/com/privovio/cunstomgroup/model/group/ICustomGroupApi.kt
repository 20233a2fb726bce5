/*
 * Declares the suspend calls for custom groups on the server, each returning a Result so a caller
 * can receive a failure as a value. Group-level calls identify a group by its Int doc number,
 * while stock-level calls pass whole CustomGroupData objects. The two fetches return the full
 * group list, and every edit returns its own response type.
 */
package com.privovio.cunstomgroup.model.group

import com.privovio.cunstomgroup.model.group.vo.AddCustomGroup
import com.privovio.cunstomgroup.model.group.vo.AddStockInCustomGroup
import com.privovio.cunstomgroup.model.group.vo.DeleteCustomGroup
import com.privovio.cunstomgroup.model.group.vo.DeleteStockInCustomGroup
import com.privovio.cunstomgroup.model.group.vo.RenameCustomGroup
import com.privovio.cunstomgroup.model.group.vo.SortCustomGroup
import com.privovio.cunstomgroup.model.group.vo.SortStockInCustomGroup
import com.privovio.cunstomgroup.model.group.vo.TransferStockToAnotherCustomGroup

interface ICustomGroupApi {

    suspend fun fetchCustomGroupFromServer(): Result<List<CustomGroupData>>

    suspend fun fetchCustomGroupRefreshCache(): Result<List<CustomGroupData>>

    suspend fun addCustomGroup(docName: String): Result<AddCustomGroup>

    suspend fun deleteCustomGroup(
        docNo: Int
    ): Result<DeleteCustomGroup>

    suspend fun renameCustomGroup(
        docNo: Int,
        newDocName: String
    ): Result<RenameCustomGroup>

    suspend fun sortCustomGroup(
        docNos: List<Int>
    ): Result<SortCustomGroup>

    /**
     * Stock edits take the group as it should look afterwards, so the caller builds the updated
     * group before calling; a transfer passes both the source and the target group.
     */
    suspend fun addStockInGroup(
        newGroupData: CustomGroupData
    ): Result<AddStockInCustomGroup>

    suspend fun deleteStockInGroup(
        newGroupData: CustomGroupData
    ): Result<DeleteStockInCustomGroup>

    suspend fun transferStockToAnotherGroup(
        fromGroup: CustomGroupData,
        toGroup: CustomGroupData
    ): Result<TransferStockToAnotherCustomGroup>

    suspend fun sortStockInGroup(newGroupData: CustomGroupData): Result<SortStockInCustomGroup>
}
