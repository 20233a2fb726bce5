/*
 * Declares the layer over the custom group calls that holds the group list: getData and the cache
 * accessors read it, and every fetch or edit returns the whole resulting list rather than a
 * per-call response. Unlike the API interface, stock edits name a group by its doc number and a
 * stock by its String key.
 */
package com.privovio.cunstomgroup.model.group

interface ICustomGroupProvider {
    suspend fun getData(): List<CustomGroupData>

    /**
     * getCacheData, isCacheValid and hasDataChange are not suspend functions, so they can be
     * called outside a coroutine.
     */
    fun getCacheData(): List<CustomGroupData>

    fun isCacheValid(): Boolean

    suspend fun clearData()

    suspend fun fetchCustomGroupFromServer(isInit: Boolean): Result<List<CustomGroupData>>

    suspend fun refreshCacheFromServer(): Result<List<CustomGroupData>>

    suspend fun addCustomGroup(
        docName: String
    ): Result<List<CustomGroupData>>

    suspend fun deleteCustomGroup(
        docNo: Int
    ): Result<List<CustomGroupData>>

    suspend fun renameCustomGroup(
        docNo: Int,
        newDocName: String
    ): Result<List<CustomGroupData>>

    suspend fun sortCustomGroup(
        docNoList: List<Int>
    ): Result<List<CustomGroupData>>

    suspend fun addStockInGroup(
        docNo: Int,
        commKey: String
    ): Result<List<CustomGroupData>>

    suspend fun deleteStockInGroup(
        docNo: Int,
        commKey: String
    ): Result<List<CustomGroupData>>

    suspend fun transferStockToAnotherGroup(
        fromNo: Int,
        toNo: Int,
        commKey: String
    ): Result<List<CustomGroupData>>

    suspend fun sortStockInGroup(
        docNo: Int,
        stockList: List<String>
    ): Result<List<CustomGroupData>>

    fun hasDataChange(): Boolean
}
