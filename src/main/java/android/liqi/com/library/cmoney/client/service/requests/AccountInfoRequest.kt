/*
 * Describes the request that fetches the signed-in user's account data. It posts the action, the
 * user's credentials and the app id to the LOGINCHECK path, and Gson turns the JSON reply into an
 * AccountInfo. The params are built once, when the object is created, from UserService's current
 * guid and token.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.AccountInfo
import android.liqi.com.library.cmoney.client.service.UserService
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import android.liqi.com.library.cmoney.client.service.requests.IISRequest.Action
import android.liqi.com.library.cmoney.client.service.requests.IISRequest.Path
import android.liqi.com.library.cmoney.client.service.requests.IISRequest.Companion.appId

/**
 *  取得 CMoney User 資訊
 */
class AccountInfoRequest : IISRequest.DataInterface<AccountInfo> {
    /**
     * Read at construction, so the !! throws a NullPointerException when no token is stored;
     * create this only after a token exists.
     */
    override val params: List<Pair<String, Any?>> = listOf(
        "Action" to Action.GET_ACCOUNT_INFO.value,
        "Guid" to UserService.instance.guid,
        "AuthToken" to UserService.instance.authToken!!,
        "AppId" to appId
    )
    override val body: String? = null

    class Deserializer : IISResponseDeserializable<AccountInfo> {
        override fun deserialize(content: String): AccountInfo {
            return Gson().fromJson(content, AccountInfo::class.java)
        }
    }

    override val deserializer: ResponseDeserializable<AccountInfo> = Deserializer()
    override val path: String = Path.LOGINCHECK.value
}
