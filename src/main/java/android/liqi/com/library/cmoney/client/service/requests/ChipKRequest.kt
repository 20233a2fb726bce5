/*
 * Holds the names a ChipK request combines: one of two Path values on the IIS host, plus the
 * Action, FundId, Params and DataType values below.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.service.manager.APIClientManager

class ChipKRequest {
    companion object {
        /**
         * Captured once, when the companion is first used.
         */
        val appId: Int = APIClientManager.sharedManager.appID
    }

    interface DataInterface<T : Any> : IISRequest.DataInterface<T>

    enum class Path(val value: String) {
        CHIP_K("/MobileService/ashx/ChipK/ChipK.ashx"),
        GET_DTNO_DATA("/MobileService/ashx/GetDtnoData.ashx")
    }

    /**
     * Sent as "action"; FundId, Params and DataType pick the table that action reads.
     */
    enum class Action(val value: String) {
        GET_CHIP_K_DATA("getchipkdata"),
        GET_INDEX_K_DATA("getindexkdata"),
        GET_DATA("getdata")
    }

    /**
     * GET_CLASSIFY_DATA shares its name with the Params entry but sends classifydescription here
     * and all there.
     */
    enum class FundId(val value: String) {
        GET_CLASSIFY_DATA("classifydescription"),
        NET_BUY_NET_SELL("netbuynetsell")
    }

    enum class Params(val value: String) {
        GET_CLASSIFY_DATA("all")
    }

    enum class DataType(val value: String) {
        SHAREHOLDING_RATIO("shareholdingratio")
    }
}
