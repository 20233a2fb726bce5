/*
 * Builds the request that deletes a user's pushed notifications by their PushedId values, and
 * reports whether the server accepted it.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.SuccessOrFailure

import com.google.gson.Gson

/**
 * @param guid GUID | 使用者ID
 * @param authToken AuthToken | 使用者令牌
 * @param pushedIds CM_UP_NOTIFICATION_PUSHED.PushedId | 通知ID
 */
@Suppress("UNUSED")
class DeleteNotificationsRequest(
        val guid: String,
        val authToken: String,
        val pushedIds: List<String>
) : IISRequest.DataInterface<Boolean> {

    override val path: String = AppRequest.Path.DELETE_NOTIFICATIONS.value

    /**
     * Recomputed from the constructor values on every read; pushed ids "a" and "b" go out as
     * PushedIds "a,b".
     */
    override val params: List<Pair<String, Any>>
        get() = listOf(
                Pair("AppId", IISRequest.appId),
                Pair("Guid", guid),
                Pair("AuthToken", authToken),
                Pair("PushedIds", pushedIds.joinToString(","))
        )

    override val body: String? = null

    override val deserializer = Deserializer()

    class Deserializer : IISResponseDeserializable<Boolean> {

        override fun deserialize(content: String): Boolean? {
            // Gson maps the reply to SuccessOrFailure, and only its isSuccess flag is returned.
            return Gson().fromJson(content, SuccessOrFailure::class.java).isSuccess
        }
    }
}
