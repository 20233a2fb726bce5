/*
 * Polls tick snapshots for a list of symbol codes and publishes each successful batch on
 * subjectTicks as a map keyed by code. connect resets state and seeds a status list parallel to
 * the codes. pollingData sends both lists, writes each returned tick's statusCode back so the next
 * request carries it, and calls itself again until the market is reported closed or failures stop
 * it. The singleton registers with SharedManager on first access, and clear drops it so the next
 * access builds a new one.
 */
package android.liqi.com.library.cmoney.client.service

import android.liqi.com.library.cmoney.client.model.api.SimpleTicksResult
import android.liqi.com.library.cmoney.client.service.requests.CMAuthFailException
import android.liqi.com.library.manager.SharedManager
import android.util.Log
import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.net.SocketTimeoutException

class SimpleTickService private constructor() : SharedManager.SharedProtocol {

    private val TAG = "SimpleTickService"

    private var isConnecting = false
    private var retry = 0

    /**
     * currentStatusCodes stays index-aligned with currentSymbolCodes: entry i is the last status
     * seen for code i.
     */
    private var currentSymbolCodes = arrayListOf<String>()
    private var currentStatusCodes = arrayListOf<String>()

    private val disposables = CompositeDisposable()

    val subjectTicks: PublishSubject<HashMap<String, SimpleTicksResult.SimpleTick>> = PublishSubject.create()

    @Synchronized
    fun connect(codes: ArrayList<String>) {

        // disconnect disposes any running poll chain and empties the code list first, so the new
        // codes replace the old ones instead of being appended to them.
        disconnect()

        currentSymbolCodes.addAll(codes)

        // With an empty list the service stays disconnected and no request is made.
        if (codes.isEmpty()) {
            return
        }

        currentStatusCodes.clear()

        codes.forEach {
            currentStatusCodes.add("0")
        }

        pollingData()
    }

    @Synchronized
    fun disconnect() {

        isConnecting = false
        retry = 0

        disposables.clear()
        currentSymbolCodes.clear()
    }

    @Synchronized
    private fun pollingData() {

        isConnecting = true

        // Each call subscribes one request. The handlers below call pollingData again, so polling
        // runs as a chain of single requests until it is disposed or a branch declines to re-poll.
        MobileService
                .instance
                .getSimpleTicks(this.currentSymbolCodes, this.currentStatusCodes)
                .observeOn(Schedulers.computation())
                .subscribe { result ->
                    result.success {
                        retry = 0

                        if (it.responseCode == 0) {
                            val map = hashMapOf<String, SimpleTicksResult.SimpleTick>()
                            synchronized(this@SimpleTickService) {
                                it.ticks.forEach { tick ->
                                    map[tick.code] = tick
                                    // Example: codes [A, B] start as statuses ["0", "0"], and a
                                    // tick for B sets index 1 to its statusCode. Ticks for codes
                                    // not in the list are still emitted but not recorded.
                                    val index = this.currentSymbolCodes.indexOf(tick.code)
                                    if (index >= 0) this.currentStatusCodes[index] = tick.statusCode
                                }
                            }
                            this.subjectTicks.onNext(map)
                        }

                        if (!it.isMarketClosed) {
                            pollingData()
                        } else {
                            isConnecting = false
                        }
                    }
                    result.failure {
                        Log.e(TAG, "getSimpleTicks fail: ${it.localizedMessage}")
                        when (it.exception) {
                            is SocketTimeoutException -> {
                                pollingData()
                            }
                            is CMAuthFailException -> {
                                isConnecting = false
                            }
                            else -> {
                                // Timeouts re-poll without counting. Other errors re-poll up to
                                // five times, and the sixth failure in a row resets the counter
                                // and ends polling. Any success also resets the counter.
                                if (retry >= 5) {
                                    retry = 0
                                    isConnecting = false
                                    return@failure
                                }
                                retry += 1
                                pollingData()
                            }
                        }
                    }
                }
                .addTo(disposables)
    }

    //    ====================================== 單例 Start ======================================


    companion object {
        private var private_instance: SimpleTickService? = null

        val instance: SimpleTickService
            get() {
                if (private_instance == null) {
                    private_instance = SimpleTickService()
                    SharedManager.instance.sharedInstances.add(private_instance!!)
                }
                return private_instance!!
            }
    }

    override fun clear() {
        disconnect()
        private_instance = null
    }

    //    ====================================== 單例 End ======================================

}
