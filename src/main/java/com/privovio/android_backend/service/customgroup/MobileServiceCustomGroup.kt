/*
 * All six calls post to the same path and are told apart only by the defaulted Action field, so
 * overriding action sends a different operation. The read returns CustomGroupWithOrderAndList and
 * the add returns AddCustomGroupComplete. Delete, rename, reorder and list update all share
 * UpdateCustomListComplete. Each reply extends CMoneyError, so MobileServiceCustomGroupImpl can
 * check it with bodyOrThrow.
 */
package com.privovio.android_backend.service.customgroup

import com.privovio.android_backend.service.customgroup.api.addcustomgroup.AddCustomGroupComplete
import com.privovio.android_backend.service.customgroup.api.getcustomgroupwithorderandlist.CustomGroupWithOrderAndList
import com.privovio.android_backend.service.customgroup.api.updatecustomlist.UpdateCustomListComplete
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * 自選股群組 (CustomGroup.ashx), every call is a form POST carrying the member credentials.
 */
interface MobileServiceCustomGroup {

    /**
     * Reads every group with its order and item list; DocType defaults to stock, the same default
     * updateCustomList sends.
     */
    @FormUrlEncoded
    @POST("MobileService/ashx/CustomerGroup/CustomGroup.ashx")
    suspend fun getCustomGroupWithOrderAndList(
        @Field("Action") action: String = "getcustomgroupandlist",
        @Field("AppId") appId: Int,
        @Field("Guid") guid: String,
        @Field("AuthToken") authToken: String,
        @Field("DocType") docType: String = "stock"
    ): Response<CustomGroupWithOrderAndList>

    /**
     * Creates a group from docName alone; the reply carries a DocNo and a DocName.
     */
    @FormUrlEncoded
    @POST("MobileService/ashx/CustomerGroup/CustomGroup.ashx")
    suspend fun addCustomGroup(
        @Field("Action") action: String = "addcustomgroup",
        @Field("AppId") appId: Int,
        @Field("Guid") guid: String,
        @Field("AuthToken") authToken: String,
        @Field("DocName") docName: String
    ): Response<AddCustomGroupComplete>

    /**
     * Removes the group picked by docNo alone, with no name or type sent; the reply has the same
     * IsSuccess shape as the other updates.
     */
    @FormUrlEncoded
    @POST("MobileService/ashx/CustomerGroup/CustomGroup.ashx")
    suspend fun deleteCustomGroup(
        @Field("Action") action: String = "deletecustomgroup",
        @Field("AppId") appId: Int,
        @Field("Guid") guid: String,
        @Field("AuthToken") authToken: String,
        @Field("DocNo") docNo: Int
    ): Response<UpdateCustomListComplete>

    /**
     * Changes only the name of the group picked by docNo.
     */
    @FormUrlEncoded
    @POST("MobileService/ashx/CustomerGroup/CustomGroup.ashx")
    suspend fun renameCustomGroup(
        @Field("Action") action: String = "updatecustomgroupname",
        @Field("AppId") appId: Int,
        @Field("Guid") guid: String,
        @Field("AuthToken") authToken: String,
        @Field("DocNo") docNo: Int,
        @Field("DocName") docName: String
    ): Response<UpdateCustomListComplete>

    /** [orderMap] 形如 {5:1,7:2}, 群組編號對應其順序 (從 1 起). */
    @FormUrlEncoded
    @POST("MobileService/ashx/CustomerGroup/CustomGroup.ashx")
    suspend fun updateCustomGroupOrder(
        @Field("Action") action: String = "updatecustomgrouporder",
        @Field("AppId") appId: Int,
        @Field("Guid") guid: String,
        @Field("AuthToken") authToken: String,
        @Field("OrderMap") orderMap: String
    ): Response<UpdateCustomListComplete>

    /** [list] 是以分號串起的商品代號, 例如 2330;2317. */
    @FormUrlEncoded
    @POST("MobileService/ashx/CustomerGroup/CustomGroup.ashx")
    suspend fun updateCustomList(
        @Field("Action") action: String = "updatecustomlist",
        @Field("AppId") appId: Int,
        @Field("Guid") guid: String,
        @Field("AuthToken") authToken: String,
        @Field("DocNo") docNo: Int,
        @Field("DocName") docName: String,
        @Field("DocType") docType: String = "stock",
        @Field("List") list: String
    ): Response<UpdateCustomListComplete>
}
