// Stand-in for the Play billing AIDL interface IInAppBillingService: billing is not rebuilt, so every answer is unpaid.
package com.android.vending.billing

import android.os.Binder
import android.os.Bundle
import android.os.IBinder
import android.os.IInterface
import android.os.RemoteException
import android.util.Log

interface IInAppBillingService : IInterface {

    @Throws(RemoteException::class)
    fun getSkuDetails(apiVersion: Int, packageName: String, type: String, skusBundle: Bundle): Bundle

    @Throws(RemoteException::class)
    fun getBuyIntent(apiVersion: Int, packageName: String, sku: String, type: String, developerPayload: String): Bundle

    @Throws(RemoteException::class)
    fun getPurchaseHistory(apiVersion: Int, packageName: String, type: String, continuationToken: String?, extraParams: Bundle?): Bundle

    abstract class Stub : Binder(), IInAppBillingService {
        override fun asBinder(): IBinder = this

        companion object {
            /** Billing unavailable: the store answers with no items, no buy intent and no purchases. */
            private const val BILLING_UNAVAILABLE = 3
            const val TAG = "BillingStandIn"

            @JvmStatic
            fun asInterface(obj: IBinder?): IInAppBillingService? = obj?.let { Unpaid(it) }

            /** Logs each call it answers, so a run shows what the app asked of billing. */
            private fun unavailable(call: String) = Bundle().apply { putInt("RESPONSE_CODE", BILLING_UNAVAILABLE) }
                .also { Log.i(TAG, "$call: billing unavailable") }
        }

        private class Unpaid(private val binder: IBinder) : IInAppBillingService {
            override fun asBinder() = binder

            override fun getSkuDetails(apiVersion: Int, packageName: String, type: String, skusBundle: Bundle) = unavailable("getSkuDetails $type")

            override fun getBuyIntent(apiVersion: Int, packageName: String, sku: String, type: String, developerPayload: String) =
                unavailable("getBuyIntent $sku $type")

            override fun getPurchaseHistory(apiVersion: Int, packageName: String, type: String, continuationToken: String?,
                                            extraParams: Bundle?) =
                unavailable("getPurchaseHistory $type").apply { putStringArrayList("INAPP_PURCHASE_DATA_LIST", ArrayList()) }
        }
    }
}
