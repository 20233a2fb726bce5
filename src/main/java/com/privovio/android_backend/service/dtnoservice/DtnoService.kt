/*
 * Declares one form POST that reads a numbered data table into DtnoData. Callers give dtNo,
 * paramStr and member credentials; AssignSPID and KeyMap default to empty, FilterNo to 0, and
 * Action is fixed by default.
 */
package com.privovio.android_backend.service.dtnoservice

import com.privovio.android_backend.service.realtimeaftermarket.api.getdtno.DtnoData
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface DtnoService {

    /**
     * @param paramStr 以分號分隔的 k=v; 設定, 例如 SPMode=0;AssignID=2330;
     */
    @FormUrlEncoded
    @POST("MobileService/ashx/GetDtnoData.ashx")
    suspend fun getDtnoData(
        @Field("Action") action: String = "getdtnodata",
        @Field("DtNo") dtNo: Long,
        @Field("ParamStr") paramStr: String,
        @Field("AssignSPID") assignSpId: String = "",
        @Field("KeyMap") keyMap: String = "",
        @Field("FilterNo") filterNo: Int = 0,
        @Field("AppId") appId: Int,
        @Field("Guid") guid: String,
        @Field("AuthToken") authToken: String
    ): Response<DtnoData>
}
