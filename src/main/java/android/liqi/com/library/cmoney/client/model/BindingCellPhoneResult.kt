/*
 * Binding result: error, when set, tells an already-bound number apart from other failures that
 * carry a message.
 */
package android.liqi.com.library.cmoney.client.model

data class BindingCellPhoneResult(val error: Error? = null) {
    sealed class Error {
        object NumberAlreadyBinding : Error()
        data class Other(val message: String?) : Error()
    }
}
