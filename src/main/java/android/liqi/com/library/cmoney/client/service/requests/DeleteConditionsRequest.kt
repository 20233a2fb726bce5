/*
 * Builds the request that deletes a user's saved conditions, and reads the server's success flag
 * as the result.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.SuccessOrFailure

import com.google.gson.Gson

/**
 * @param guid GUID | 使用者ID
 * @param authToken AuthToken | 使用者令牌
 * @param conditionIds 儲存的條件ID
 */
@Suppress("UNUSED")
class DeleteConditionsRequest(
        val guid: String,
        val authToken: String,
        val conditionIds: List<Long>
) : IISRequest.DataInterface<Boolean> {

    override val path: String = AppRequest.Path.DELETE_CONDITIONS.value

    /**
     * A getter, so the list is rebuilt on each read; ids [3, 8] join to "3,8", and an empty list
     * joins to an empty value.
     */
    override val params: List<Pair<String, Any>>
        get() = listOf(
                Pair("AppId", IISRequest.appId),
                Pair("Guid", guid),
                Pair("AuthToken", authToken),
                Pair("ConditionIds", conditionIds.joinToString(","))
        )

    override val body: String? = null

    override val deserializer = Deserializer()

    class Deserializer : IISResponseDeserializable<Boolean> {

        override fun deserialize(content: String): Boolean? {
            // The result is the isSuccess field of the reply parsed as SuccessOrFailure.
            return Gson().fromJson(content, SuccessOrFailure::class.java).isSuccess
        }
    }
}
