/*
 * Wraps each billing endpoint of the injected service so that callers get a Result instead of
 * exceptions. Each public method switches to the IO dispatcher and calls the matching service
 * method with appId, authToken and guid taken from MemberApiParam. It then reads the Retrofit
 * response: a status outside 200–299 becomes HttpException and a missing body becomes
 * EmptyBodyException. Apart from the product-info call, each body goes through checkISuccess,
 * which turns a reported failure into BillingException. runCatching folds every thrown error into
 * Result.failure, and the methods share no mutable state, so they can be called in any order.
 */
package com.privovio.android_backend.service.billing

import com.privovio.android_backend.exception.EmptyBodyException
import com.privovio.android_backend.request.MemberApiParam
import com.privovio.android_backend.response.error.ISuccess
import com.privovio.android_backend.service.billing.api.AuthStatus
import com.privovio.android_backend.service.billing.api.androidrecheckreceipt.ReceiptStatus
import com.privovio.android_backend.service.billing.api.getandroidtransactionid.CMoneyTransaction
import com.privovio.android_backend.service.billing.api.getiapproductinfo.response.BillingProductInfoCollection
import com.privovio.android_backend.service.billing.api.isreadypurchaseproduct.PurchaseStatus
import com.privovio.android_backend.service.billing.api.verifypurchasehistory.CheckPurchaseHistoryComplete
import retrofit2.HttpException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * MobileServiceBilling API 的實作類別，使用 coroutine 實現網路連線並將結果回覆給呼叫端。
 *
 * 這個類別會將 API 呼叫包裝成一個 suspend function，並以下列方式處理結果或例外狀況：
 * - 若 HTTP response 成功且有 body，會回傳包含該資料的 Result 物件。
 * - 若 HTTP response 失敗，會產生 [HttpException] 例外。
 * - 若 HTTP response 的 body 為空值，會產生 [EmptyBodyException] 例外。
 * - 若回應內容表示失敗，會產生 [BillingException] 例外。
 * - 過程中發生的例外，會包裝在 Result 物件中回傳。
 *
 * @param service [MobileServiceBilling] API 介面。
 * @param ioDispatcher 協程 Dispatcher。
 */
class MobileServiceBillingImpl(private val service: MobileServiceBilling,
                               private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO) {

    /**
     * Sends the receipt data and returns the parsed ReceiptStatus only when both the HTTP status
     * and the body's own success flag are positive.
     */
    suspend fun checkReceipt(
        apiParam: MemberApiParam,
        receiptData: String
    ): Result<ReceiptStatus> = withContext(ioDispatcher) {
        // Any exception thrown below, whether from the network, a missing body or checkISuccess,
        // ends up as Result.failure rather than reaching the caller.
        runCatching {
            // Inside with, isSuccessful, body() and the HttpException argument all refer to this
            // Retrofit response.
            with(service.checkReceipt(appId = apiParam.appId, authToken = apiParam.authToken, guid = apiParam.guid, receiptData = receiptData)) {
                if (isSuccessful) {
                    // A 2xx reply with no body is still treated as a failure, because
                    // checkISuccess needs an object to read the business result from.
                    checkISuccess(body() ?: throw EmptyBodyException())
                } else {
                    // HttpException keeps the response, so the caller can still read the status
                    // code from the failure.
                    throw HttpException(this)
                }
            }
        }
    }

    /**
     * Uses the same flow as checkReceipt, but sends the purchase history string and returns
     * CheckPurchaseHistoryComplete.
     */
    suspend fun checkPurchaseHistory(apiParam: MemberApiParam, purchaseHistory: String): Result<CheckPurchaseHistoryComplete> =
        withContext(ioDispatcher) {
            runCatching {
                with(service.checkPurchaseHistory(appId = apiParam.appId, authToken = apiParam.authToken, guid = apiParam.guid, purchaseHistory = purchaseHistory)) {
                    if (isSuccessful) {
                        checkISuccess(body() ?: throw EmptyBodyException())
                    } else {
                        throw HttpException(this)
                    }
                }
            }
        }

    suspend fun getAuthStatus(apiParam: MemberApiParam): Result<AuthStatus> =
        withContext(ioDispatcher) {
            runCatching {
                with(service.getAuthStatus(guid = apiParam.guid, authToken = apiParam.authToken, appId = apiParam.appId)) {
                    if (isSuccessful) {
                        checkISuccess(body() ?: throw EmptyBodyException())
                    } else {
                        throw HttpException(this)
                    }
                }
            }
        }

    /**
     * Uses the caller's own credentials but asks about queryAppId, which may differ from
     * apiParam.appId.
     */
    suspend fun getTargetAppAuthStatus(apiParam: MemberApiParam, queryAppId: Int): Result<AuthStatus> =
        withContext(ioDispatcher) {
            runCatching {
                with(service.getTargetAppAuthStatus(guid = apiParam.guid, authToken = apiParam.authToken, appId = apiParam.appId, queryAppId = queryAppId) ) {
                    if (isSuccessful) {
                        checkISuccess(body() ?: throw EmptyBodyException())
                    } else {
                        throw HttpException(this)
                    }
                }
            }
        }

    suspend fun isReadyToPurchase(apiParam: MemberApiParam): Result<PurchaseStatus> =
        withContext(ioDispatcher) {
            runCatching {
                with(service.isReadyToPurchase(guid = apiParam.guid, authToken = apiParam.authToken, appId = apiParam.appId)) {
                    if (isSuccessful) {
                        checkISuccess(body() ?: throw EmptyBodyException())
                    } else {
                        throw HttpException(this)
                    }
                }
            }
        }

    /**
     * Returns the transaction id object only after the body reports success.
     */
    suspend fun getTransactionId(apiParam: MemberApiParam): Result<CMoneyTransaction> =
        withContext(ioDispatcher) {
            runCatching {
                with(service.getTransactionId(guid = apiParam.guid, authToken = apiParam.authToken, appId = apiParam.appId)){
                    if (isSuccessful) {
                        checkISuccess(body() ?: throw EmptyBodyException())
                    } else {
                        throw HttpException(this)
                    }
                }
            }
        }

    /**
     * Unlike the other methods, this one returns the product collection without calling
     * checkISuccess.
     */
    suspend fun getIapProductInfo(apiParam: MemberApiParam): Result<BillingProductInfoCollection> = withContext(ioDispatcher) {
        runCatching {
            with(service.getIapProductInfo(guid = apiParam.guid, authToken = apiParam.authToken, appId = apiParam.appId)) {
                if (isSuccessful) {
                    // A 2xx reply is enough here, so a body that reports an error in its content
                    // is still returned as a success.
                    body() ?: throw EmptyBodyException()
                } else {
                    throw HttpException(this)
                }
            }
        }
    }

    /**
     * The generic bound keeps the concrete response type, so callers get ReceiptStatus or
     * AuthStatus back rather than ISuccess.
     */
    private fun<T: ISuccess> checkISuccess(success: T): T {
        // When isResponseSuccess() is false, the error code and message from the body are carried
        // into BillingException for the caller.
        return when (success.isResponseSuccess()) {
            true -> success
            else -> throw BillingException(success.getErrorCode(), success.getErrorMessage())
        }
    }
}
