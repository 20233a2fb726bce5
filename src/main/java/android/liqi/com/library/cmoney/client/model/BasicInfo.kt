/*
 * Mutable figures for one stock ID, all kept as nullable text and set after construction.
 */
package android.liqi.com.library.cmoney.client.model

class BasicInfo(val stockID: String) {
    var price: String? = null
    var industry: String? = null
    var capitalStock: String? = null
}
