/*
 * Sends an account registration with the email and the hashed password, then turns the reply's
 * ResponseCode into a RegisterState. The Deserializer looks the code up among the
 * ResponseCode.Register entries and converts the matching entry's state by name. If that fails, it
 * falls back to UNKNOWN.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.RegisterState
import android.liqi.com.library.cmoney.client.model.ResponseCode
import android.liqi.com.library.cmoney.client.model.StateRepresentation
import android.liqi.com.library.cmoney.client.service.deserializers.JsonObjectDeserializer
import android.liqi.com.library.extension.md5
import android.liqi.com.library.cmoney.client.service.requests.IISRequest.Action

class RegisterRequest(email: String, password: String): IISRequest.DataInterface<RegisterState> {

    override val body: String? = null

    override val deserializer: Deserializer =
        Deserializer()

    override val path: String = IISRequest.Path.LOGINCHECK.value

    class Deserializer: IISResponseDeserializable<RegisterState> {
        override fun deserialize(content: String): RegisterState {
            // The result stays UNKNOWN in several cases: the reply is not a JSON object, it has no
            // usable ResponseCode, the code matches no Register entry, or the entry names a state
            // that RegisterState lacks. Exceptions from the lookup are swallowed.
            var state = RegisterState.UNKNOWN
            JsonObjectDeserializer().deserialize(content)?.let {
                try {
                    val responseCode = it["ResponseCode"].asInt
                    val opCode =
                        ResponseCode.Register.values().find { item -> if (item is StateRepresentation<*>) item.value == responseCode else false }
                    opCode?.let {
                        if (opCode is StateRepresentation<*>) {
                            // Converts by the state's toString name, so both enums must share
                            // names; a state that prints as X becomes RegisterState.X.
                            state = RegisterState.valueOf(opCode.state.toString())
                        }
                    }
                }
                catch (e: Exception) {

                }
            }
            return state
        }
    }

    /**
     * Built once at construction. The password goes through md5() before sending, and Device is
     * always 2.
     */
    override val params: List<Pair<String, Any>> = listOf(
        Pair("Account", email),
        Pair("Password", password.md5()),
        Pair("Action", Action.REGISTERACCOUNT.value),
        Pair("Device", 2))
}
