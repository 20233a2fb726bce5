/*
 * Retrofit declaration of a form-encoded POST that returns a DtNo table as DtnoData, sending the
 * table number, the member identity fields and several extra fields. Action has a default, so
 * callers such as MobileServiceRealTimeAfterMarketImpl leave it out and always send the same
 * action.
 */
package com.privovio.android_backend.service.realtimeaftermarket

import com.privovio.android_backend.service.realtimeaftermarket.api.getdtno.DtnoData
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface MobileServiceRealTimeAfterMarket {

    /**
     * 取得 DtNo 資料表
     * @param groupId 資料表編號 (DtNo)
     */
    @FormUrlEncoded
    @POST("MobileService/ashx/GetDtnoData.ashx")
    suspend fun getDtno(
        @Field("Action") action: String = "getdtnodata",
        @Field("DtNo") groupId: Long,
        @Field("G") g: String,
        @Field("HD") hd: String,
        @Field("HDM") hdm: String,
        @Field("Key") key: Int,
        @Field("AppId") appId: Int,
        @Field("Guid") guid: String,
        @Field("AuthToken") authToken: String
    ): Response<DtnoData>
}
