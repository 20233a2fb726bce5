package com.privovio.android_backend.service.common

import com.privovio.android_backend.service.common.api.adddeviceidentification.AddDeviceIdentificationComplete
import com.privovio.android_backend.service.common.api.checkauthlife.AuthTokenStatus
import com.privovio.android_backend.service.common.api.forgotpasswordemail.EmailForgotPassword
import com.privovio.android_backend.service.common.api.getmemberprofile.MemberProfile
import com.privovio.android_backend.service.common.api.loginemail.EmailLogin
import com.privovio.android_backend.service.common.api.loginfacebook.FacebookLogin
import com.privovio.android_backend.service.common.api.logout.LogoutComplete
import com.privovio.android_backend.service.common.api.pausetrialtiming.TrialPauseStatus
import com.privovio.android_backend.service.common.api.registeraccount.EmailRegister
import com.privovio.android_backend.service.common.api.starttrialtiming.TrialBeginStatus

import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * 負責處理所有有關於手機的資訊
 */
interface MobileServiceCommon {
    /**
     * 取得會員資料
     * @param guid 一组唯一ID
     * @param authToken 给服务的令牌使用
     * @param appId APP ID
     * @return 回传请求回应
     */
    @FormUrlEncoded
    @POST("MobileService/ashx/LoginCheck/LoginCheck.ashx")
    suspend fun getMemberProfile(
        @Field("Action") action: String = "getmemberprofile",
        @Field("Guid") guid: String,
        @Field("AuthToken") authToken: String,
        @Field("AppId") appId: Int
    ): Response<MemberProfile>

    /**
     * 使用e-mail注册账户
     * @param account 注册的帐号
     * @param password 注册的密码
     * @param device 服务商码 预设传 2
     * @return Response<EmailRegister>
     */
    @FormUrlEncoded
    @POST("/MobileService/ashx/LoginCheck/LoginCheck.ashx")
    suspend fun registerByEmail(
        @Field("Action") action: String = "registeraccount",
        @Field("Account") account: String,
        @Field("Password") password: String,
        @Field("Device") device: Int = 2
    ): Response<EmailRegister>

    /**
     * 使用E-mail登入
     *
     * @param action 行为识别码
     * @param account E-mail登入的帐号
     * @param pushToken 发送 push 通知 的Token
     * @param password 密码
     * @param appId app 识别码
     * @param device 服务商码 预设传 2
     * @param isNeedPush 登入之後是否需要将 push 通知属性 存储至 server isNeedPush 可自由決定因应需求
     *
     * @return Response<EmailLogin>
     */
    @FormUrlEncoded
    @POST("MobileService/ashx/LoginCheck/LoginCheck.ashx")
    suspend fun loginByEmail(
        @Field("Action") action: String = "getloginguid",
        @Field("Account") account: String,
        @Field("token") pushToken: String,
        @Field("Password") password: String,
        @Field("AppId") appId: Int,
        @Field("Device") device: Int = 2,
        @Field("isNeedPush") isNeedPush: Boolean = true
    ): Response<EmailLogin>

    /**
     * 使用Facebook登入
     * @param fbAccessToken Facebook登入的TOKEN
     * @param pushToken 发送 push 通知 的Token
     * @return Response<FacebookLogin>
     */
    @FormUrlEncoded
    @POST("MobileService/ashx/LoginCheck/LoginCheck.ashx")
    suspend fun loginByFacebook(
        @Field("Action") action: String = "facebooklogin",
        @Field("FbAccessToken") fbAccessToken: String,
        @Field("token") pushToken: String,
        @Field("AppId") appId: Int,
        @Field("Device") device: Int = 2
    ): Response<FacebookLogin>

    /**
     * 用来检查 session 是否已过期
     * @param appId APP ID
     * @param guid 登入帐号识别码
     * @param authToken 登入时所取得服务令牌
     * @return Response<AuthTokenStatus>
     */
    @FormUrlEncoded
    @POST("MobileService/ashx/LoginCheck/LoginCheck.ashx")
    suspend fun isAuthTokenExpired(
        @Field("Action") action: String = "checkauthlife",
        @Field("appid") appId: Int,
        @Field("guid") guid: String,
        @Field("authtoken") authToken: String
    ): Response<AuthTokenStatus>

    /**
     * 登出
     * @param appId APP ID
     * @param guid 登入帐号识别码
     * @param authToken 登入时所取得服务令牌
     * @return Response<LogoutComplete>
     */
    @FormUrlEncoded
    @POST("MobileService/ashx/LoginCheck/LoginCheck.ashx")
    suspend fun logOut(
        @Field("action") action: String = "logout",
        @Field("appid") appId: Int,
        @Field("guid") guid: String,
        @Field("authtoken") authToken: String
    ): Response<LogoutComplete>

    /**
     * 开始试用
     * @param appId APP ID
     * @param guid 登入帐号识别码
     * @param authToken 登入时所取得服务令牌
     * @return Response<TrialBeginStatus>
     */
    @FormUrlEncoded
    @POST("MobileService/ashx/LoginCheck/LoginCheck.ashx")
    suspend fun startTrial(
        @Field("Action") action: String = "starttrialtiming",
        @Field("AppId") appId: Int,
        @Field("Guid") guid: String,
        @Field("AuthToken") authToken: String
    ): Response<TrialBeginStatus>

    /**
     * 试用暂停
     * @param appId APP ID
     * @param guid 登入帐号识别码
     * @param authToken 登入时所取得服务令牌
     * @return Response<TrialPauseStatus>
     */
    @FormUrlEncoded
    @POST("MobileService/ashx/LoginCheck/LoginCheck.ashx")
    suspend fun pauseTrial(
        @Field("Action") action: String = "pausetrialtiming",
        @Field("AppId") appId: Int,
        @Field("Guid") guid: String,
        @Field("AuthToken") authToken: String
    ): Response<TrialPauseStatus>

    /**
     * 帐户忘记密码 以e-mail搜索
     * @param account 搜寻帐号或e-mail
     * @return Response<EmailForgotPassword>
     */
    @FormUrlEncoded
    @POST("MobileService/ashx/LoginCheck/LoginCheck.ashx")
    suspend fun forgotPasswordForEmail(
        @Field("Action") action: String = "forgetpassword",
        @Field("Account") account: String
    ): Response<EmailForgotPassword>

    /**
     * 新增装置识别码
     * @param guid 登入帐号识别码
     * @param idfa 用户设备唯一标识码 可不传
     * @param aaId 用户设备唯一标识码
     * @return Response<AddDeviceIdentificationComplete>
     */
    @FormUrlEncoded
    @POST("MobileService/ashx/LoginCheck/LoginCheck.ashx")
    suspend fun addDeviceIdentification(
        @Field("Action") action: String = "adddeviceidentification",
        @Field("guid") guid: String,
        @Field("idfa") idfa: String? = null,
        @Field("aaid") aaId: String
    ): Response<AddDeviceIdentificationComplete>
}
