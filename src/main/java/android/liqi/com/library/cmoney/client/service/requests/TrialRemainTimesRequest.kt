/*
 * Asks the trial service how many trial uses remain for a key and the current user, and reads the
 * count from the JSON reply.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.cmoney.client.service.deserializers.JsonObjectDeserializer
import com.github.kittinunf.fuel.core.ResponseDeserializable

class TrialRemainTimesRequest(key: String): TrialRequest.DataInterface<Int> {
  
  override val params = listOf("Key" to key,
                               "Guid" to UserService.instance.guid)
  
  override val body: String? = null
  override val path: String = TrialRequest.Path.REMAINING_TIMES.value

  class Deserializer: ResponseDeserializable<Int> {
    override fun deserialize(content: String): Int? {
      // The safe calls make both an unparsable reply and a missing remainingTimes field return
      // null, while {"remainingTimes": 3} gives 3.
      return JsonObjectDeserializer()
        .deserialize(content)
        ?.get("remainingTimes")?.asInt
    }
  }
  
  override val deserializer: ResponseDeserializable<Int> = Deserializer()
}
