/*
 * Runs the in-app subscription flow for one registered activity at a time. registerIABImplement
 * must come first: it creates the IABImplement and forwards the activity's results into an
 * internal subject. Until then, every call that goes through iABImpl quietly does nothing.
 * showSubscriptionPage opens the billing screen, and subscribeTypePurchase starts the Google
 * purchase and waits for the matching activity result. dealSubscriptionResult and
 * recoverySubscription report to the server and announce outcomes on eventPublisher. All Rx
 * subscriptions share one CompositeDisposable, which onCleared empties on destroy or on
 * re-registration.
 */
package com.privovio.laochien.utils.billing

import android.content.ComponentName
import android.content.ServiceConnection
import android.liqi.com.library.cmoney.client.model.ProductInfo
import android.liqi.com.library.cmoney.client.model.RecoveryPurchasingResult
import android.liqi.com.library.cmoney.client.service.MobileService
import android.liqi.com.library.cmoney.client.service.UserService
import android.os.IBinder
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.privovio.laochien.extension.isPro
import com.privovio.laochien.service.FlurryService
import com.privovio.laochien.utils.FullScreenFragmentHelper
import com.privovio.laochien.view.billing.SubscriptionBillingFragment
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.result.Result
import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.PublishSubject
import me.yokeyword.fragmentation.SupportActivity

object IAPHelper: LifecycleObserver {
    /**
     * The caller's requestCode decides which forwarded activity result is handled.
     * dealPurchaseResult receives whatever purchase data IABImplement extracts from that result's
     * intent, which may be null.
     */
    interface PurchaseRequest {
        val requestCode: Int
        fun dealPurchaseResult(purchaseData: String?)
    }

    enum class Event {
        SUBSCRIPTION_SUCCESS, PRODUCT_UNAVAILABLE
        , RECEIPT_SEND_FAIL, CONNECT_ERROR, RECOVERY_PURCHASE_SUCCESS
        , HAS_SUBSCRIPTION
    }

    const val TAG = "IAPHelper"
    const val SUBSCRIPTION_REQUEST_CODE = 99
    const val GOOGLE_PRODUCT_ID = "cmoney.laochien.autosubscribe.onemonth_vip"
    private var iABImpl: IABImplement? = null
    /**
     * A PublishSubject delivers only to current subscribers, so any event emitted while nobody
     * listens is lost.
     */
    val eventPublisher = PublishSubject.create<Event>()
    /**
     * This subject is fed only when the registered activity implements IPassActivityResult.
     */
    private val purchseResult = PublishSubject.create<IPassActivityResult.Result>()
    private val disposables = CompositeDisposable()

    fun registerIABImplement(activity: SupportActivity?) {
        activity?:return
        // Clearing first disposes the previous activity's forwarding and any pending purchase
        // wait. It also disconnects the old implementation before the new one replaces it.
        onCleared()
        iABImpl = IABImplement(activity)
        // Observing the lifecycle lets ON_DESTROY call onCleared automatically.
        activity.lifecycle.addObserver(this)
        if (activity is IPassActivityResult) {
            activity.resultPublisher
                .subscribe {
                    purchseResult.onNext(it)
                }
                .addTo(disposables)
        }
    }

    /**
     * 會先檢查是否已經和Google Play Service連結成功
     * 如果已連結成功就直接進入訂閱頁面 否則渠道成功回覆後進入訂閱頁
     */
    fun showSubscriptionPage() {
        FlurryService.logIapEvent(FlurryService.IapEvent.GoToPurchase)
        // With no registered implementation, isConnected yields null and connect is skipped, so
        // the page never opens.
        if (iABImpl?.isConnected() == true) {
            FullScreenFragmentHelper.open(SubscriptionBillingFragment.newInstance())
        } else {
            iABImpl?.connect(object : ServiceConnection {
                override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
                    FullScreenFragmentHelper.open(SubscriptionBillingFragment.newInstance())
                }

                override fun onServiceDisconnected(name: ComponentName?) {
                }
            })
        }
    }

    fun subscribeTypePurchase(purchaseRequest: PurchaseRequest) {
        val productsInfo = MobileService.getInstance().getProductsInfo(ProductInfo.CmoneyProductType.SUB)
        val transactionId = MobileService.getInstance().getTransactionId()

        // combineLatest calls the lambda once both sources have emitted, and again on each later
        // emission. If either Result is a failure, that step is silently skipped. A missing
        // product also produces no event, and only an empty transaction id emits
        // PRODUCT_UNAVAILABLE.
        Observable.combineLatest(productsInfo, transactionId, BiFunction<Result<List<ProductInfo>, FuelError>,
            Result<String, FuelError>, Unit> { result1, result2 ->
            val item = mutableListOf<ProductInfo>()
            result1.success {
                item.addAll(it)
            }
            result2.success { transactionIdString ->
                val subscribeProduct = item.firstOrNull  {
                    it.googlePurchaseType == ProductInfo.GooglePurchaseType.RenewableSubscriptions
                            && it.productId == GOOGLE_PRODUCT_ID
                }
                subscribeProduct?.let {
                    if (transactionIdString.isNotEmpty()) {
                        // If purchase returns null, return@let leaves without launching the dialog
                        // or emitting any event.
                        val buyIntentBundle = iABImpl?.purchase(subscribeProduct.productId,transactionIdString)
                                ?: return@let
                        //開啟對話框要使用者選擇付款方式
                        iABImpl?.startIntentSenderForResult(buyIntentBundle.intentSender, SUBSCRIPTION_REQUEST_CODE)

                    } else {
                        eventPublisher.onNext(Event.PRODUCT_UNAVAILABLE)
                    }

                }
            }
        })
        .flatMap {
            // After the dialog is launched, the chain switches to waiting on forwarded activity
            // results. take(1) then ensures dealPurchaseResult runs at most once per call.
            purchseResult
        }
        .filter {
            it.requestCode == purchaseRequest.requestCode
        }
        .take(1)
        .subscribe({
            purchaseRequest.dealPurchaseResult(iABImpl?.getPurchaseDataFromIntent(it.intent))
        },{
            // This runs for an error anywhere upstream, including the product or transaction-id
            // requests.
            eventPublisher.onNext(Event.PRODUCT_UNAVAILABLE)
            Log.d(TAG, it.localizedMessage)
        })
        .addTo(disposables)
    }

    /**
     * @param data 代表訂閱成功後提供的收據資訊
     */
    fun dealSubscriptionResult(data: String?) {
        // A null receipt is ignored with no event.
        data ?: return
        MobileService.getInstance()
            .sendAndroidReceipt(data)
            .subscribe { result ->
                result.success { isSuccess ->
                    if (isSuccess) {
                        //更新會員資訊
                        updateAuth()

                        FlurryService.logIapEvent(FlurryService.IapEvent.SuccessfuluPurchase)
                    } else {
                        eventPublisher.onNext(Event.RECEIPT_SEND_FAIL)
                    }
                }
                result.failure {
                    eventPublisher.onNext(Event.RECEIPT_SEND_FAIL)
                }
            }
            .addTo(disposables)
    }

    /**
     * The recovery result counts as success only if the refreshed auth state is pro. A successful
     * response that leaves the user non-pro emits nothing and does not call successAction.
     */
    fun recoverySubscription(successAction: (RecoveryPurchasingResult)-> Unit) {
        MobileService.getInstance()
            .recoveryPurchasing(iABImpl?.getHistory())
            .subscribe { result->
                result.success {

                    if (UserService.getInstance().authState.isPro()) {
                        eventPublisher.onNext(Event.RECOVERY_PURCHASE_SUCCESS)
                        successAction(it)
                    }
                }
                result.failure {
                    eventPublisher.onNext(Event.CONNECT_ERROR)
                }
            }
            .addTo(disposables)
    }

    fun updateAuth() {
        // A missing guid or token ends the call silently. The profile response is subscribed to
        // without handlers, so its result and errors are not observed here.
        val guid = UserService.getInstance().guid ?: return
        val authToken = UserService.getInstance().authToken ?: return
        UserService.getInstance().getMemberProfile(guid,
            authToken)
            .subscribe()
            .addTo(disposables)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onCleared() {
        // clear, unlike dispose, keeps the CompositeDisposable usable, so later registrations can
        // still add subscriptions to it.
        disposables.clear()
        iABImpl?.disconnect()
        iABImpl = null
    }
}
