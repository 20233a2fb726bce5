/*
 * Collects the AppService endpoints for stock picking, additional information, monitor conditions
 * and notifications; a request implements DataInterface and names one Path.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.service.manager.APIClientManager

class AppRequest {
    companion object {
        /**
         * Read once, when the companion first loads; later changes to the manager's appID are not
         * seen here.
         */
        val appId: Int = APIClientManager.sharedManager.appID
    }

    /**
     * Same host and headers as the IIS requests; the paths below are appended to that host.
     */
    interface DataInterface<T : Any> : IISRequest.DataInterface<T>

    enum class Path(val value: String) {
        /**
         * Each value is a full path from the host root beginning with /AppService/api, e.g.
         * GET_TARGET gives the host followed by /AppService/api/PickStock/GetTarget.
         */
        GET_TARGET("/AppService/api/PickStock/GetTarget"),
        GET_SIGNALS("/AppService/api/PickStock/GetSignals"),
        GET_TRADITION_INFO("/AppService/api/AdditionalInformation/GetTraditionInfo"),
        GET_MONITOR_CONDITION("/AppService/api/Monitor/GetConditions"),
        ACTIVE_CONDITIONS("/AppService/api/Monitor/ActiveConditions"),
        DELETE_CONDITIONS("/AppService/api/Monitor/DeleteConditions"),
        UPDATE_MONITOR_CONDITION("/AppService/api/Monitor/UpdateCondition"),
        GET_CONDITION_DETAIL("/AppService/api/Monitor/GetConditionDetail"),
        GET_MONITOR_NOTIFICATIONS("/AppService/api/Monitor/GetNotifications"),
        DELETE_NOTIFICATIONS("/AppService/api/Monitor/DeleteNotifications")
    }
}
