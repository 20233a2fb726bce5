/*
 * Registration outcome; ResponseCode.Register maps codes 1 and 2 to the first two states.
 */
package android.liqi.com.library.cmoney.client.model

enum class RegisterState {
    SUCCESS,
    ACCOUNT_EXISTS,
    UNKNOWN
}
