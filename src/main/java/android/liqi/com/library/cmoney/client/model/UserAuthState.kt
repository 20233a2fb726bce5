package android.liqi.com.library.cmoney.client.model

/**
 * Member authority from the auth type the server sends: 0 trial, 1 paid in the app, 2 paid on
 * PC, any other number kept as Custom.
 */
sealed class UserAuthState(val code: Int) {
    object Trial : UserAuthState(0)
    object APP_PAID : UserAuthState(1)
    object PC_PAID : UserAuthState(2)
    class Custom(code: Int) : UserAuthState(code)
}
