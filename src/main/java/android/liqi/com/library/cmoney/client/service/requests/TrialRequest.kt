/*
 * Shared settings for trial-service requests: implementers inherit JSON Accept and form-encoded
 * Content-Type headers, no extra headers and a base path under the manager's base URL, and choose
 * an endpoint from Path.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.network.BasicClient
import android.liqi.com.library.cmoney.client.service.manager.APIClientManager

class TrialRequest {
  interface DataInterface<T : Any>: BasicClient.DataInterface<T> {
    override val baseHeaders: Map<String, String>?
      get() = mapOf("Accept" to "application/json",
                    "Content-Type" to "application/x-www-form-urlencoded")
    
    override val headers: Map<String, String>?
      get() = null
    
    /**
     * Computed on each access, so a later change to baseUrl is picked up.
     */
    override val basePath: String; get() = APIClientManager.sharedManager.baseUrl + "/Authentication"
  }
  
  enum class Path(val value: String) {
    USE_TRIAL("/TrialService/UseTrial"), REMAINING_TIMES("/TrialService/GetRemainingTimes"), V2_TimeCheck("/trial-time/check")
  }
}
