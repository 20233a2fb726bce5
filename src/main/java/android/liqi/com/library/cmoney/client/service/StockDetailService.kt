/*
 * Streams repeated detail snapshots for one stock code at a time on instantDataChannel.
 * connectChannel records the target and starts pollingData, which requests the detail with the
 * user's guid and token, emits it, and re-requests with the returned detail until the market is
 * closed. Failures re-request the same detail with no limit. Responses that arrive after
 * disconnect, or for a code other than the current target, are dropped, and this also ends that
 * older chain.
 */
package android.liqi.com.library.cmoney.client.service

import android.liqi.com.library.cmoney.client.model.SymbolStockDetail
import android.liqi.com.library.manager.SharedManager
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.result.Result
import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.PublishSubject

class StockDetailService private constructor() : SharedManager.SharedProtocol {

    private var isConnect = false
    private var currentTargetCode = ""

    private val disposables: CompositeDisposable = CompositeDisposable()
    private var pollingDisposable: Disposable? = null

    val instantDataChannel: PublishSubject<SymbolStockDetail> = PublishSubject.create()

    /**
     * An earlier chain is not disposed here. Switching codes relies on the target check in
     * pollingData to end it.
     */
    fun connectChannel(code: String) {

        isConnect = true
        currentTargetCode = code
        pollingData(SymbolStockDetail(code))

    }

    fun disconnectChannel() {
        disposables.clear()
        isConnect = false
    }

    /**
     * A one-shot request that neither emits on instantDataChannel nor is tracked in disposables,
     * so the caller owns the subscription.
     */
    fun getDetail(code: String): Observable<Result<SymbolStockDetail, FuelError>>? {

        return MobileService
                .instance
                .getSymbolStockDetail(SymbolStockDetail(code), UserService.instance.guid, UserService.instance.authToken)
    }


    private fun pollingData(stockDetail: SymbolStockDetail) {

        MobileService
                .instance
                .getSymbolStockDetail(stockDetail, UserService.instance.guid, UserService.instance.authToken)
                .subscribe { result ->
                    result.success {

                        if (!this.isConnect) return@success
                        if (it.code != this.currentTargetCode) return@success

                        this.instantDataChannel.onNext(it)

                        if (!it.isCloseMarket) {
                            this.pollingData(it)
                        }
                    }
                    result.failure {
                        if (!this.isConnect) return@failure
                        if (stockDetail.code != this.currentTargetCode) return@failure
                        this.pollingData(stockDetail)
                    }
                }
                .also { current ->
                    pollingDisposable?.let { previous -> disposables.delete(previous) }
                    // delete removes the previous request from the composite without disposing it.
                    // This leaves disposables holding only the latest request of the chain, which
                    // is the one disconnectChannel disposes.
                    pollingDisposable = current
                }
                .addTo(disposables)

    }

//    ====================================== 單例 Start ======================================

    companion object {
        private var private_instance: StockDetailService? = null

        val instance: StockDetailService
            get() {
                if (private_instance == null) {
                    private_instance = StockDetailService()
                    SharedManager.instance.sharedInstances.add(private_instance!!)
                }
                return private_instance!!
            }
    }

    /**
     * This disposes the pending requests but leaves isConnect unchanged. The next instance access
     * creates and registers a new service.
     */
    override fun clear() {
        disposables.clear()
        private_instance = null
    }

//    ====================================== 單例 End ======================================

}
