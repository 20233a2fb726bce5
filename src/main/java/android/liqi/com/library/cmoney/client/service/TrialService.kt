/*
 * Stateless wrappers that send the trial requests through one shared Client and return its
 * Observable of Result. useTrial and v2TimeCheck post while getRemainingTimes gets, and each
 * declares its value type (Boolean, Int, Long) for the response.
 */
package android.liqi.com.library.cmoney.client.service

import android.liqi.com.library.cmoney.client.network.Client
import android.liqi.com.library.cmoney.client.service.requests.TrialRemainTimesRequest
import android.liqi.com.library.cmoney.client.service.requests.UseTrialRequest
import android.liqi.com.library.cmoney.client.service.requests.trial.v2.TrialTimeCheckRequest
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.result.Result
import io.reactivex.Observable

object TrialService {

    /**
     * Built on first use and then shared by all three calls.
     */
    private val client: Client by lazy { Client() }

    fun useTrial(key: String): Observable<Result<Boolean, FuelError>> {
        return client.post<Boolean>(UseTrialRequest(key))
    }

    fun getRemainingTimes(key: String): Observable<Result<Int, FuelError>> {
        return client.get<Int>(TrialRemainTimesRequest(key))
    }

    fun v2TimeCheck(key: String): Observable<Result<Long, FuelError>> {
        return client.post<Long>(TrialTimeCheckRequest(key))
    }
}
