/*
 * Wraps a bound connection to the Google Play in-app billing service for subscription items.
 * connect binds the service through the private connectionListener, which stores the service
 * interface in iabService and then forwards the callback to the caller's own ServiceConnection.
 * isConnected and every query read that same field, so the queries return null until the bind
 * completes. purchase returns a PendingIntent whose IntentSender can be handed to
 * startIntentSenderForResult, and getPurchaseDataFromIntent reads the purchase data from the
 * resulting Intent.
 */
package com.privovio.laochien.utils.billing

import android.app.Activity
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.os.RemoteException
import com.android.vending.billing.IInAppBillingService
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class IABImplement(iabActivity: Activity) {

    companion object {
        val GOOGLE_PLAY_INTENT_CODE = 1234
    }

    private val API_VERSION = 3
    /**
     * Used only by getPurchaseHistory; product details and buy intents use API_VERSION.
     */
    private val HISTORY_API_VERSION = 6
    private val ITEM_TYPE_SUBSCRIPTION = "subs"
    private val ITEM_ID_LIST = "ITEM_ID_LIST"
    private val RESPONSE_CODE = "RESPONSE_CODE"
    private val DETAILS_LIST = "DETAILS_LIST"
    private val RESPONSE_BUY_INTENT = "BUY_INTENT"
    private val INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST"
    private val INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN"
    private val INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA"
    private val activity: Activity = iabActivity
    private var iabService: IInAppBillingService? = null
    /**
     * The caller's listener, replaced on each connect and called only after iabService has been
     * updated.
     */
    private var clientConnectionListener: ServiceConnection? = null


    fun isConnected(): Boolean {
        return iabService != null
    }

    /**
     * Binding is asynchronous, so iabService stays null until onServiceConnected runs. The package
     * is set because newer Android versions reject implicit service intents.
     */
    fun connect(serviceConnection: ServiceConnection) {
        this.clientConnectionListener = serviceConnection
        val serviceIntent = Intent("com.android.vending.billing.InAppBillingService.BIND")
        serviceIntent.setPackage("com.android.vending")
        activity.bindService(serviceIntent, connectionListener, Context.BIND_AUTO_CREATE)
    }

    /**
     * Skips unbinding when no service interface has been received.
     */
    fun disconnect() {
        if (iabService != null) {
            activity.unbindService(connectionListener)
        }
    }

    /**
     * The SKU ids travel in the request Bundle under ITEM_ID_LIST. The result is null when the
     * service is not connected or the reply has no DETAILS_LIST. RemoteException reaches the
     * caller.
     */
    @Throws(RemoteException::class)
    fun getProductInfo(skuList: ArrayList<String>): ArrayList<String>? {
        val skuDetails: Bundle? = iabService?.getSkuDetails(API_VERSION, activity.packageName, ITEM_TYPE_SUBSCRIPTION, Bundle().apply {
            putStringArrayList(ITEM_ID_LIST, skuList)
        })
        skuDetails?.getInt(RESPONSE_CODE)
        return skuDetails?.getStringArrayList(DETAILS_LIST)
    }

    fun purchase(productId: String, developerPayload: String): PendingIntent? {
        val buyIntentBundle = iabService?.getBuyIntent(API_VERSION, activity.packageName, productId, ITEM_TYPE_SUBSCRIPTION, developerPayload)
        buyIntentBundle?.getInt(RESPONSE_CODE)
        return buyIntentBundle?.getParcelable(RESPONSE_BUY_INTENT)
    }

    /**
     * Collects all pages of subscription history and returns them as one JSON array string. Each
     * call passes the previous page's continuation token, and the loop stops when a page has none.
     * For example, pages with 2 and then 1 entries give an array of 3 objects. When not connected,
     * the first reply is null, so the loop ends and the result is "[]". Any RemoteException, or
     * any entry that is not a JSON object, returns null and drops the pages already collected.
     */
    fun getHistory(): String? {
        var continueToken: String? = null
        val purchaseData = ArrayList<String>()
        do {
            val ownedItems: Bundle?
            try {
                ownedItems = iabService?.getPurchaseHistory(HISTORY_API_VERSION, activity.packageName, ITEM_TYPE_SUBSCRIPTION, continueToken, null)
            } catch (e: RemoteException) {
                return null
            }
            ownedItems?.getInt(RESPONSE_CODE)
            val purchaseDataList = ownedItems?.getStringArrayList(INAPP_PURCHASE_DATA_LIST)
            continueToken = ownedItems?.getString(INAPP_CONTINUATION_TOKEN)
            // Entries are appended in the order the pages arrive.
            purchaseDataList?.let { purchaseData += it}
        } while (continueToken != null)
        var resultStr: String?
        val jsonArray = JSONArray()
        try {
            for (info in purchaseData) {
                val jsonObject = JSONObject(info)
                jsonArray.put(jsonObject)
            }
        } catch (e: JSONException) {
            return null
        }

        resultStr = jsonArray.toString()
        return resultStr
    }

    fun getPurchaseDataFromIntent(intent: Intent?): String? =
        intent?.getStringExtra(INAPP_PURCHASE_DATA)

    /**
     * Uses an empty fill-in Intent and no flags. The outcome comes back to the activity's
     * onActivityResult with requestCode.
     */
    fun startIntentSenderForResult(pendingIntentSender: IntentSender, requestCode: Int) {
        activity.startIntentSenderForResult(pendingIntentSender, requestCode, Intent(), 0, 0, 0)
    }

    /**
     * iabService is set before the client is notified, so isConnected already matches inside the
     * client's callback.
     */
    private val connectionListener = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName?) {
            iabService = null
            clientConnectionListener?.onServiceDisconnected(name)
        }

        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            iabService = IInAppBillingService.Stub.asInterface(service)
            clientConnectionListener?.onServiceConnected(name, service)
        }
    }
}
