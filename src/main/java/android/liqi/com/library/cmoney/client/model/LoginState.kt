/*
 * Login outcome; the login deserializer shown sets only SUCCESS or INVALID_ACCOUNT_OR_PASSWORD.
 */
package android.liqi.com.library.cmoney.client.model

enum class LoginState {
    SUCCESS,
    INVALID_ACCOUNT_OR_PASSWORD,
    UNKNOWN
}
