/*
 * Holds the CMPortal settings: a request implementing DataInterface gets the CMPortal base path
 * and JSON headers, then picks one Path for pick-stock signals or single-stock info.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.network.BasicClient
import android.liqi.com.library.cmoney.client.service.manager.APIClientManager

class CMPortalRequest {
    companion object {
        /**
         * Captured once, when the companion is first used, from the manager's appID.
         */
        val appId: Int = APIClientManager.sharedManager.appID
    }

    /**
     * Every CMPortal request posts a JSON body; a request given its own host overrides basePath.
     */
    interface DataInterface<T : Any> : BasicClient.DataInterface<T> {
        /**
         * Re-read on each access, so the current baseUrl is used; a baseUrl of X gives X/CMPortal.
         */
        override val basePath: String?
            get() = "${APIClientManager.sharedManager.baseUrl}/CMPortal"
        override val baseHeaders: Map<String, String>?
            get() = mapOf("Content-Type" to "application/json", "Accept" to "application/json")
        /**
         * Null means no headers beyond baseHeaders.
         */
        override val headers: Map<String, String>?
            get() = null
    }

    /**
     * Lowercase paths appended to basePath, e.g. GET_LAST_INFO yields
     * X/CMPortal/api/singleinstant/getlastinfo.
     */
    enum class Path(val value: String) {
        GET_SIGNALS("/api/pickstock/getsignals"),
        GET_RECEIVER_SIGNAL("/api/pickstock/getreceiversignal"),
        GET_LAST_INFO("/api/singleinstant/getlastinfo"),
        GET_HISTORY("/api/singleinstant/gethistory"),
        GET_ENERGY_NAME("/api/pickstock/getenergyname")
    }
}
