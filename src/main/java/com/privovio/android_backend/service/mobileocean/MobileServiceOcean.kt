/*
 * Declares the popular-stocks call: one form POST with Action fixed by default and with count,
 * market type and credentials from the caller, parsed into PopularStockCollection.
 */
package com.privovio.android_backend.service.mobileocean

import com.privovio.android_backend.service.mobileocean.api.getpopularstocks.responsebody.PopularStockCollection
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface MobileServiceOcean {

    /**
     * 取得熱門股, 訪客的 [guid] 與 [authToken] 傳空字串
     */
    @FormUrlEncoded
    @POST("MobileService/ashx/MobileCode.ashx")
    suspend fun getPopularStocks(
        @Field("Action") action: String = "getpopularstocks",
        @Field("AppId") appId: Int,
        @Field("Guid") guid: String,
        @Field("AuthToken") authToken: String,
        @Field("Count") count: Int,
        @Field("MarketType") marketType: Int
    ): Response<PopularStockCollection>
}
