/*
 * Groups enums that tie server codes to outcomes; ForgetPassword and Register pair each code with
 * a state through StateRepresentation, while Auth holds only its success code.
 */
package android.liqi.com.library.cmoney.client.model

/**
 * Response codes of the IIS login-check and auth actions; 1 is success throughout.
 */
object ResponseCode {
    enum class Auth(val value: Int) {
        SUCCESS(1)
    }

    enum class ForgetPassword(override val value: Int, override val state: PasswordResetState) :
        StateRepresentation<PasswordResetState> {
        SUCCESS(1, PasswordResetState.SUCCESS),
        INVALID_ACCOUNT(2, PasswordResetState.INVALID_ACCOUNT)
    }

    /**
     * Code 2 means the account already exists; RegisterState.UNKNOWN has no code here.
     */
    enum class Register(override val value: Int, override val state: RegisterState) :
        StateRepresentation<RegisterState> {
        SUCCESS(1, RegisterState.SUCCESS),
        ACCOUNT_EXISTS(2, RegisterState.ACCOUNT_EXISTS)
    }
}
