/*
 * Drives the subscription purchase screen: a relay holds button state that is rebuilt from the
 * user's auth state each time UserService emits a profile, and two actions hand the purchase and
 * restore flows to IAPHelper. Purchase results go to IAPHelper.dealSubscriptionResult, while a
 * restore shows the returned expiry time in a dialog and then asks IAPHelper to update auth. The
 * profile subscription is held in disposables and cleared in onCleared.
 */
package com.privovio.laochien.viewModel

import android.app.AlertDialog
import android.app.Application
import android.liqi.com.library.cmoney.client.model.RecoveryPurchasingResult
import android.liqi.com.library.cmoney.client.service.UserService
import androidx.lifecycle.AndroidViewModel
import com.privovio.laochien.R
import com.privovio.laochien.extension.isPro
import com.privovio.laochien.utils.billing.IAPHelper
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

/**
 *
 *@Description 訂閱服務購買viewModel
 *
 */
class SubscriptionBillingViewModel(application: Application) :
    AndroidViewModel(application) {
    /**
     * Starts with a default ViewData so observers see enabled buttons before any profile arrives,
     * and late subscribers get the latest state.
     */
    val viewData: BehaviorRelay<ViewData> = BehaviorRelay.createDefault(ViewData())

    val disposables = CompositeDisposable()

    init {
        UserService.instance
                .userSubject
                .subscribe { userProfile ->

                    viewData.accept(
                        ViewData(
                            isBuyBtnClickAble = !userProfile.authState.isPro(),
                            recoveryBtnVisibility = !userProfile.authState.isPro()
                        )
                    )
                }.addTo(disposables)
    }


    fun subscribeProVersion() {

        val purchaseListener = object : IAPHelper.PurchaseRequest {
            override val requestCode = 99

            override fun dealPurchaseResult(purchaseData: String?) {
                IAPHelper.dealSubscriptionResult(purchaseData)
            }
        }

        IAPHelper.subscribeTypePurchase(purchaseListener)
    }

    fun recoveryPurchased() {

        // Shows authExpTime wrapped in square brackets, then requests an auth update.
        val recoveryPurchaseListener = { it: RecoveryPurchasingResult ->
            AlertDialog.Builder(getApplication())
                .setMessage("[${it.authExpTime}]")
                .setNegativeButton(R.string.confirm, null)
                .create().show()

            IAPHelper.updateAuth()
        }

        IAPHelper.recoverySubscription(recoveryPurchaseListener)
    }

    override fun onCleared() {
        super.onCleared()

        disposables.clear()
    }

    data class ViewData(
        var buyBtnBackgroundRes: Int = R.color.colorPrimaryDark,
        var buyButtonText: Int = R.string.auth_product_price,
        var isBuyBtnClickAble: Boolean = true,
        var recoveryBtnVisibility: Boolean = true
    )
}
