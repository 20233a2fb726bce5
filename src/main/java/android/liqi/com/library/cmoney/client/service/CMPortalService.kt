/*
 * Wraps several portal endpoints behind a lazily created singleton: each method builds a request
 * object from its arguments, posts it through one Client and returns an Observable of either the
 * parsed ApiResult or a FuelError. The instance registers itself with SharedManager when created,
 * and clear() drops the cached reference so the next access to instance builds a fresh service
 * with its own client.
 */
package android.liqi.com.library.cmoney.client.service

import android.liqi.com.library.cmoney.client.model.api.ApiResult
import android.liqi.com.library.cmoney.client.model.api.CMPortalObject
import android.liqi.com.library.cmoney.client.network.Client
import android.liqi.com.library.cmoney.client.service.requests.cmportal.GetEnergyNameRequest
import android.liqi.com.library.cmoney.client.service.requests.cmportal.GetHistoryRequest
import android.liqi.com.library.cmoney.client.service.requests.cmportal.GetLastInfoRequest
import android.liqi.com.library.cmoney.client.service.requests.cmportal.GetReceiverSignalRequest
import android.liqi.com.library.cmoney.client.service.requests.cmportal.GetSignalsRequest
import android.liqi.com.library.manager.SharedManager

import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.result.Result

import io.reactivex.Observable

class CMPortalService: SharedManager.SharedProtocol {

    /**
     * Built on the first request rather than at construction, so a service that is cleared before
     * any call never creates a client.
     */
    private val client: Client by lazy { cmPortalClient() }

    /**
     * Only resets the cached singleton and leaves this object's client untouched.
     */
    override fun clear() {
        privateInstance = null
    }

    fun getHistory(type: CMPortalObject.ApiUseType,
                   guid: String? = null,
                   authToken: String? = null,
                   host: String? = null): Observable<Result<ApiResult<java.util.ArrayList<CMPortalObject>>, FuelError>> {
        // share() lets several subscribers reuse one upstream subscription to the post while any
        // of them stays subscribed, rather than each subscriber starting its own request; every
        // method below follows this pattern.
        return client
            .post(GetHistoryRequest(type, guid, authToken, host))
            .share()
    }

    fun getLastInfo(
        type: CMPortalObject.ApiUseType,
        guid: String? = null,
        authToken: String? = null,
        host: String? = null
    ): Observable<Result<ApiResult<CMPortalObject>, FuelError>> {
        return client
            .post(GetLastInfoRequest(type, guid, authToken, host))
            .share()
    }

    fun getEnergyName(
        guid: String? = null,
        authToken: String? = null,
        host: String? = null
    ): Observable<Result<ApiResult<CMPortalObject.EnergyName>, FuelError>> {
        return client
            .post(GetEnergyNameRequest(guid, authToken, host))
            .share()
    }

    fun getReceiverSignal(
        guid: String? = null,
        authToken: String? = null,
        host: String? = null
    ): Observable<Result<ApiResult<java.util.ArrayList<Array<String>>>, FuelError>> {
        return client
            .post(GetReceiverSignalRequest(guid, authToken, host))
            .share()
    }

    fun getSignals(
        guid: String? = null,
        authToken: String? = null,
        host: String? = null
    ): Observable<Result<ApiResult<java.util.ArrayList<CMPortalObject.PickStock.GetSignals>>, FuelError>> {
        return client
            .post(GetSignalsRequest(guid, authToken, host))
            .share()
    }

    /*Singleton*/
    companion object {
        private var privateInstance: CMPortalService? = null

        /**
         * Creates and registers a service on first access or after clear(), and otherwise returns
         * the cached one.
         */
        val instance: CMPortalService get() {
            if (privateInstance == null) {
                privateInstance =
                    CMPortalService()

                SharedManager.instance.sharedInstances.add(privateInstance!!)
            }
            return privateInstance!!
        }
    }
}

/**
 * Returns a new Client on each call; the lazy delegate calls it once per service instance.
 */
private fun cmPortalClient(): Client = Client()
