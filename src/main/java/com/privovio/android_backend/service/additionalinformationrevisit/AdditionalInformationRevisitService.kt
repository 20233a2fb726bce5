/*
 * Declares Retrofit POST endpoints where the data-type code fills a URL path segment and member
 * credentials travel as the request body.
 */
package com.privovio.android_backend.service.additionalinformationrevisit

import com.privovio.android_backend.request.MemberApiParam
import com.privovio.android_backend.service.additionalinformationrevisit.api.getdatadifinition.DataDefinition
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Each call returns the raw Response, so callers such as AdditionalInformationRevisitWebImpl must
 * check isSuccessful and a possibly null body themselves.
 */
interface AdditionalInformationRevisitService {

    /**
     * 取得該資料型態的所有會員資料。
     *
     * @param dataType 資料類別代號
     */
    @POST("AdditionInformationRevisit/api/GetAll/{dataType}")
    suspend fun getAll(
        @Path("dataType") dataType: String,
        @Body apiParam: MemberApiParam
    ): Response<List<List<String>>>

    /**
     * 取得該資料型態的定義。
     *
     * @param dataType 資料類別代號
     */
    @POST("AdditionInformationRevisit/api/GetDataDefinition/{dataType}")
    suspend fun getDataDefinition(
        @Path("dataType") dataType: String,
        @Body apiParam: MemberApiParam
    ): Response<DataDefinition>
}
