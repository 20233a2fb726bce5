/*
 * Turns a MemberApiParam plus call arguments into one Retrofit call per method. Each method moves
 * to ioDispatcher and lets the interface defaults fill Action and DocType. It passes the response
 * through bodyOrThrow inside runCatching, so any check that throws becomes the Result's failure.
 * Two methods reshape their input first: updateCustomGroupOrder builds a JSON map with the
 * injected Gson, and updateCustomList joins codes with semicolons.
 */
package com.privovio.android_backend.service.customgroup

import com.google.gson.Gson
import com.privovio.android_backend.exception.bodyOrThrow
import com.privovio.android_backend.request.MemberApiParam
import com.privovio.android_backend.service.customgroup.api.addcustomgroup.AddCustomGroupComplete
import com.privovio.android_backend.service.customgroup.api.getcustomgroupwithorderandlist.CustomGroupWithOrderAndList
import com.privovio.android_backend.service.customgroup.api.updatecustomlist.UpdateCustomListComplete
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Every call returns a Result: HttpException for a non-2xx status, EmptyBodyException for a
 * missing body, ServerException for an error object in the body.
 */
class MobileServiceCustomGroupImpl(
    private val gson: Gson,
    private val service: MobileServiceCustomGroup,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) {

    suspend fun getCustomGroupWithOrderAndList(apiParam: MemberApiParam): Result<CustomGroupWithOrderAndList> =
        withContext(ioDispatcher) {
            runCatching {
                service.getCustomGroupWithOrderAndList(
                    appId = apiParam.appId,
                    guid = apiParam.guid,
                    authToken = apiParam.authToken
                ).bodyOrThrow()
            }
        }

    /**
     * docName is sent as given; nothing here checks it for being empty or repeating an existing
     * name.
     */
    suspend fun addCustomGroup(apiParam: MemberApiParam, docName: String): Result<AddCustomGroupComplete> =
        withContext(ioDispatcher) {
            runCatching {
                service.addCustomGroup(
                    appId = apiParam.appId,
                    guid = apiParam.guid,
                    authToken = apiParam.authToken,
                    docName = docName
                ).bodyOrThrow()
            }
        }

    suspend fun deleteCustomGroup(apiParam: MemberApiParam, docNo: Int): Result<UpdateCustomListComplete> =
        withContext(ioDispatcher) {
            runCatching {
                service.deleteCustomGroup(
                    appId = apiParam.appId,
                    guid = apiParam.guid,
                    authToken = apiParam.authToken,
                    docNo = docNo
                ).bodyOrThrow()
            }
        }

    /**
     * Sends the group number and the new name together; neither is checked here.
     */
    suspend fun renameCustomGroup(
        apiParam: MemberApiParam,
        docNo: Int,
        docName: String
    ): Result<UpdateCustomListComplete> = withContext(ioDispatcher) {
        runCatching {
            service.renameCustomGroup(
                appId = apiParam.appId,
                guid = apiParam.guid,
                authToken = apiParam.authToken,
                docNo = docNo,
                docName = docName
            ).bodyOrThrow()
        }
    }

    /**
     * [docOrderList] is the whole order: [7, 5] is sent as {"7":1,"5":2}.
     */
    suspend fun updateCustomGroupOrder(
        apiParam: MemberApiParam,
        docOrderList: List<Int>
    ): Result<UpdateCustomListComplete> = withContext(ioDispatcher) {
        runCatching {
            // Positions become orders starting at 1: [7, 5] gives (0,7) and (1,5), so "7" maps to
            // 1 and "5" maps to 2. The keys are strings, so Gson writes them quoted. An empty list
            // sends {}, and a repeated number keeps its last position, so [7, 5, 7] sends
            // {"7":3,"5":2}.
            val orderMap = docOrderList.withIndex().associate { (index, docNo) -> docNo.toString() to index + 1 }
            service.updateCustomGroupOrder(
                appId = apiParam.appId,
                guid = apiParam.guid,
                authToken = apiParam.authToken,
                orderMap = gson.toJson(orderMap)
            ).bodyOrThrow()
        }
    }

    suspend fun updateCustomList(
        apiParam: MemberApiParam,
        docNo: Int,
        docName: String,
        docAssetList: List<String>
    ): Result<UpdateCustomListComplete> = withContext(ioDispatcher) {
        runCatching {
            // Codes are joined as given: ["2330", "2317"] becomes 2330;2317 with no trailing
            // separator. An empty list sends an empty string, and a code that itself contains a
            // semicolon is sent unchanged.
            service.updateCustomList(
                appId = apiParam.appId,
                guid = apiParam.guid,
                authToken = apiParam.authToken,
                docNo = docNo,
                docName = docName,
                list = docAssetList.joinToString(";")
            ).bodyOrThrow()
        }
    }
}
