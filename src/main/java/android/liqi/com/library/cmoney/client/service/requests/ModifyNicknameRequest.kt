/*
 * Sends a nickname change to the login-check endpoint with a Guid and AuthToken passed in by the
 * caller, not read from UserService, and parses the IsSuccess and NickName answer.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.ChangeNicknameResult
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

class ModifyNicknameRequest(nickname: String, guid: String, authToken: String) : IISRequest.DataInterface<ChangeNicknameResult> {

    /**
     * The action key is lowercase while the others start with capitals; keys are sent exactly as
     * written.
     */
    override val params: List<Pair<String, Any?>> = listOf(
        "action" to IISRequest.Action.CHANGE_NICKNAME.value,
        "NickName" to nickname,
        "Guid" to guid,
        "AuthToken" to authToken,
        "AppId" to IISRequest.appId)

    override val body: String? = null
    override val path: String = IISRequest.Path.LOGINCHECK.value
    override val deserializer: ResponseDeserializable<ChangeNicknameResult> = Deserializer()

    class Deserializer : IISResponseDeserializable<ChangeNicknameResult> {
        // Gson fills success and nickname; missing keys leave them false and null.
        override fun deserialize(content: String): ChangeNicknameResult =
            Gson().fromJson(content, ChangeNicknameResult::class.java)
    }
}
