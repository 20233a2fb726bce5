/*
 * Pauses trial timing by sending the pause action, app ID and current user session to the
 * login-check path, and reads back whether the call succeeded.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.cmoney.client.service.deserializers.JsonObjectDeserializer
import com.github.kittinunf.fuel.core.ResponseDeserializable

class TrialPauseTimingRequest: IISRequest.DataInterface<Boolean> {
  
  /**
   * Guid and AuthToken are read from UserService when the request is constructed, so a request
   * built before login carries the values held at that time.
   */
  override val params = listOf(
    "Action" to IISRequest.Action.PAUSE_TRIAL_TIMING.value,
    "AppId" to IISRequest.appId,
    "Guid" to UserService.instance.guid,
    "AuthToken" to UserService.instance.authToken
  )
  
  override val path: String = IISRequest.Path.LOGINCHECK.value
  override val body: String? = null
  override val headers: Map<String, String>? = null
  
  class Deserializer: ResponseDeserializable<Boolean> {
    override fun deserialize(content: String): Boolean? {
      // A reply that cannot be parsed yields null; otherwise the IsSuccess flag is the result.
      return JsonObjectDeserializer().deserialize(content)?.let { it.get("IsSuccess").asBoolean }
    }
  }
  
  override val deserializer: ResponseDeserializable<Boolean> = Deserializer()
}
