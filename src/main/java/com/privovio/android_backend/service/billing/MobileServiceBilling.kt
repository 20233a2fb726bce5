/*
 * Declares Retrofit suspend calls that post form-encoded fields to two server handlers: IAPCheck
 * for receipts, purchase history, transaction ids, readiness and product info, and LoginCheck for
 * authorization status. Each call selects its server operation through a defaulted Action field,
 * so callers supply only identity values such as Guid, AuthToken and AppId. Results come back
 * wrapped in Response, so HTTP error statuses arrive as non-successful responses instead of
 * exceptions, and callers must check them before reading the body.
 */
package com.privovio.android_backend.service.billing

import com.privovio.android_backend.service.billing.api.AuthStatus
import com.privovio.android_backend.service.billing.api.androidrecheckreceipt.ReceiptStatus
import com.privovio.android_backend.service.billing.api.getandroidtransactionid.CMoneyTransaction
import com.privovio.android_backend.service.billing.api.getiapproductinfo.response.BillingProductInfoCollection
import com.privovio.android_backend.service.billing.api.isreadypurchaseproduct.PurchaseStatus
import com.privovio.android_backend.service.billing.api.verifypurchasehistory.CheckPurchaseHistoryComplete
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface MobileServiceBilling {
    /**
     * ReceiptData is sent exactly as the caller's string, so it must already be in the server's
     * expected format.
     */
    @FormUrlEncoded
    @POST("MobileService/ashx/IAPCheck/IAPCheck.ashx")
    suspend fun checkReceipt(
        @Field("Action") action: String = "androidrecheckreceipt",
        @Field("AppId") appId: Int,
        @Field("AuthToken") authToken: String?,
        @Field("Guid") guid: String?,
        @Field("ReceiptData") receiptData: String?
    ): Response<ReceiptStatus>

    /**
     * The whole purchase history travels as one string field, so callers serialize it before the
     * call.
     */
    @FormUrlEncoded
    @POST("MobileService/ashx/IAPCheck/IAPCheck.ashx")
    suspend fun checkPurchaseHistory(
        @Field("Action") action: String = "VerifyPurchaseHistory",
        @Field("AppId") appId: Int,
        @Field("AuthToken") authToken: String?,
        @Field("Guid") guid: String?,
        @Field("PurchaseHistory") purchaseHistory: String?
    ): Response<CheckPurchaseHistoryComplete>

    @FormUrlEncoded
    @POST("MobileService/ashx/LoginCheck/LoginCheck.ashx")
    suspend fun getAuthStatus(
        @Field("Action") action: String = "getauth",
        @Field("Guid") guid: String?,
        @Field("AuthToken") authToken: String?,
        @Field("AppId") appId: Int
    ): Response<AuthStatus>

    /**
     * Same handler as getAuthStatus but a different Action, adding QueryAppId as the app to check
     * while still sending AppId.
     */
    @FormUrlEncoded
    @POST("MobileService/ashx/LoginCheck/LoginCheck.ashx")
    suspend fun getTargetAppAuthStatus(
        @Field("Action") action: String = "getappauth",
        @Field("Guid") guid: String?,
        @Field("AuthToken") authToken: String?,
        @Field("AppId") appId: Int,
        @Field("QueryAppId") queryAppId: Int
    ): Response<AuthStatus>

    @FormUrlEncoded
    @POST("MobileService/ashx/IAPCheck/IAPCheck.ashx")
    suspend fun getTransactionId(
        @Field("Action") action: String = "getandroidtransactionid",
        @Field("Guid") guid: String?,
        @Field("AuthToken") authToken: String?,
        @Field("AppId") appId: Int
    ): Response<CMoneyTransaction>

    /**
     * Device defaults to 2 here and in getIapProductInfo, so both calls send the same value unless
     * a caller overrides one of them.
     */
    @FormUrlEncoded
    @POST("MobileService/ashx/IAPCheck/IAPCheck.ashx")
    suspend fun isReadyToPurchase(
        @Field("Action") action: String = "isreadypurchaseproduct",
        @Field("Guid") guid: String?,
        @Field("AuthToken") authToken: String?,
        @Field("AppId") appId: Int,
        @Field("Device") device: Int = 2
    ): Response<PurchaseStatus>

    /**
     * Unlike the other calls, these form keys are lowercase (action, guid, authToken, appId), and
     * the server receives them exactly as written.
     */
    @FormUrlEncoded
    @POST("MobileService/ashx/IAPCheck/IAPCheck.ashx")
    suspend fun getIapProductInfo(
        @Field("action") action: String = "GetProductInfo",
        @Field("guid") guid: String?,
        @Field("authToken") authToken: String?,
        @Field("appId") appId: Int,
        @Field("device") device: Int = 2,
        @Field("productType") productType: Int = 888003
    ): Response<BillingProductInfoCollection>
}
