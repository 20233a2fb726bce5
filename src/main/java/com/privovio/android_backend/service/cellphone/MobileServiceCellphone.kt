/*
 * Declares the cellphone registration call as one suspend form POST whose Retrofit response the
 * caller must check itself.
 */
package com.privovio.android_backend.service.cellphone

import com.privovio.android_backend.service.cellphone.api.register.CellphoneRegisterWithError
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface MobileServiceCellphone {

    /**
     * 以手機號碼註冊帳號, [password] 為 md5 後的密碼
     */
    @FormUrlEncoded
    @POST("MobileService/ashx/LoginCheck/LoginCheck.ashx")
    suspend fun register(
        @Field("Action") action: String = "registercellphone",
        @Field("AppId") appId: Int,
        @Field("CountryCode") countryCode: String,
        @Field("Cellphone") cellphone: String,
        @Field("Password") password: String,
        @Field("VerifyCode") verifyCode: String,
        @Field("Device") device: Int = 2
    ): Response<CellphoneRegisterWithError>
}
