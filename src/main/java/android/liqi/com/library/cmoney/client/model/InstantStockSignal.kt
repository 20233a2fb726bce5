/*
 * Signal holder for one stock ID: an optional condition ID and an active flag that starts off.
 */
package android.liqi.com.library.cmoney.client.model

class InstantStockSignal(val stockID: String) {
    var conditionID: String? = null
    var active = false
}
