/*
 * Asks the purchase-check endpoint to restore earlier purchases from a purchase history, and maps
 * the JSON reply onto a RecoveryPurchasingResult with Gson. The user's guid and auth token come
 * from the shared UserService instance.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.RecoveryPurchasingResult
import android.liqi.com.library.cmoney.client.service.UserService
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import android.liqi.com.library.cmoney.client.service.requests.IISRequest.Action
import android.liqi.com.library.cmoney.client.service.requests.IISRequest.Path
import android.liqi.com.library.cmoney.client.service.requests.IISRequest.Companion.appId

class RecoveryPurchasingRequest(private val purchaseHistory: String?): IISRequest.DataInterface<RecoveryPurchasingResult> {

    override val body: String? = null

    override val deserializer: ResponseDeserializable<RecoveryPurchasingResult> = Deserializer()

    override val path: String = Path.IAP_CHECK.value

    /**
     * This is a getter, so guid and auth token are read on each access rather than fixed at
     * construction. PurchaseHistory may be null.
     */
    override val params: List<Pair<String, Any?>>
        get() = listOf(Pair("Action", Action.RECOVERY_PURCHASING.value),
            Pair("Guid", UserService.instance.guid),
            Pair("PurchaseHistory", purchaseHistory),
            Pair("AppId", appId),
            Pair("AuthToken", UserService.instance.authToken))

    class Deserializer: IISResponseDeserializable<RecoveryPurchasingResult> {
        override fun deserialize(content: String): RecoveryPurchasingResult {
            // Gson fills fields by matching the reply's key names, and it ignores keys that match
            // no field of RecoveryPurchasingResult.
            return Gson().fromJson(content, RecoveryPurchasingResult::class.java)
        }
    }

}
