/*
 * Mutable light value and message, both nullable text, set after construction.
 */
package android.liqi.com.library.cmoney.client.model

class LightSignal {
    var light: String? = null
    var message: String? = null
}
