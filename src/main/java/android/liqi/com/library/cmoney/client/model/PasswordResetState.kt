/*
 * Password reset outcome; ResponseCode.ForgetPassword pairs codes 1 and 2 with these states.
 */
package android.liqi.com.library.cmoney.client.model

enum class PasswordResetState {
    SUCCESS,
    INVALID_ACCOUNT
}
