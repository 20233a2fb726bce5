/*
 * Starts trial timing for the current user by sending the start action and session to the
 * login-check path, and turns the reply into the trial seconds left.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.cmoney.client.service.deserializers.JsonObjectDeserializer
import com.github.kittinunf.fuel.core.ResponseDeserializable

class TrialStartTimingRequest: IISRequest.DataInterface<Int> {

  override val params = listOf(
    "Action" to IISRequest.Action.START_TRIAL_TIMING.value,
    "AppId" to IISRequest.appId,
    "Guid" to UserService.instance.guid,
    "AuthToken" to UserService.instance.authToken
  )

  override val path: String = IISRequest.Path.LOGINCHECK.value
  override val body: String? = null
  override val headers: Map<String, String>? = null

  class Deserializer: ResponseDeserializable<Int> {
    override fun deserialize(content: String): Int? {
      val data = JsonObjectDeserializer().deserialize(content)
      // When CanTrial is false the result is 0 and TrialRemainingSeconds is not read;
      // {"CanTrial":true,"TrialRemainingSeconds":120} gives 120, and an unparsable reply gives
      // null.
      return data?.let { if (it["CanTrial"].asBoolean) it["TrialRemainingSeconds"].asInt else 0 }
    }
  }

  override val deserializer: ResponseDeserializable<Int> = Deserializer()
}
