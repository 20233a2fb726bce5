/*
 * Asks the LOGINCHECK path to start a password reset for an account email and turns the numeric
 * ResponseCode in the reply into a PasswordResetState. Only the action and account are sent, with
 * no guid or token.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.PasswordResetState
import android.liqi.com.library.cmoney.client.model.ResponseCode
import android.liqi.com.library.cmoney.client.model.StateRepresentation
import android.liqi.com.library.cmoney.client.service.deserializers.JsonObjectDeserializer

class ForgetPasswordRequest(private val email: String): IISRequest.DataInterface<PasswordResetState> {

    override val body: String?
        get() = null

    override val path: String
        get() = IISRequest.Path.LOGINCHECK.value

    override val params: List<Pair<String, Any>>
        get() = listOf(
                "Action" to  IISRequest.Action.FORGETPASSWORD.value,
                "Account" to email)

    override val deserializer: Deserializer = Deserializer()

    class Deserializer : IISResponseDeserializable<PasswordResetState> {
        override fun deserialize(content: String): PasswordResetState {
            var state: PasswordResetState? = null
            JsonObjectDeserializer().deserialize(content)?.let { jsonObject ->
                try {
                    val responseCode = jsonObject.get("ResponseCode").asInt
                    // Finds the ForgetPassword constant whose value equals the code, for example a
                    // reply code of 2 matches the constant holding value 2.
                    val resetState = ResponseCode.ForgetPassword.values().find { it is StateRepresentation<*> && it.value==responseCode }
                    if (resetState is StateRepresentation<*>) {
                        // Converts by enum name, so the matched constant's state name must also
                        // exist in PasswordResetState, or valueOf throws and the catch below
                        // swallows it.
                        state = PasswordResetState.valueOf(resetState.state.toString())
                    }
                } catch (ex: Exception) {}
            }
            // An unparsed reply, a missing code, an unmatched code or any exception all end up as
            // INVALID_ACCOUNT.
            return state?:PasswordResetState.INVALID_ACCOUNT
        }
    }
}
