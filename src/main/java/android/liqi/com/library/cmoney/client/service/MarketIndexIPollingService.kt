/*
 * Keeps market index data flowing to subscribers by requesting it from MobileService again and
 * again and pushing each response into a BehaviorSubject. Both connect methods build a map keyed
 * by code and open a CompositeDisposable for the channel inside disposables. They then start
 * pollingData and return the subject, wrapped so that disposing a subscription tears that channel
 * down. clear stops every channel at once.
 */
package android.liqi.com.library.cmoney.client.service

import android.liqi.com.library.cmoney.client.model.MarketIndexInfo
import android.liqi.com.library.manager.SharedManager
import android.util.Log
import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject

internal class MarketIndexIPollingService
private constructor() : SharedManager.SharedProtocol {

    companion object {
        /**
         * Created on the first getInstance call and registered with SharedManager so that its
         * clear runs with the others; clear never resets it, so the same instance is kept.
         */
        private var private_instance: MarketIndexIPollingService? = null

        fun getInstance(): MarketIndexIPollingService {
            if (private_instance == null) {
                private_instance =
                    MarketIndexIPollingService()
                SharedManager.instance.sharedInstances.add(private_instance!!)
            }
            return private_instance!!
        }
    }

    // Holds one child CompositeDisposable per open channel; removing a child disposes it, which
    // cancels that channel's pending request.
    private val disposables = CompositeDisposable()

    // Duplicate codes collapse into one map entry, and an empty list still sends a request with an
    // empty map. The returned Observable replays the latest map to late subscribers.
    fun connectChannel(commKeys: List<String>) = CompositeDisposable().also { disposables.add(it) }.let { channel ->
        BehaviorSubject.create<HashMap<String, MarketIndexInfo>>()
        .also { subject ->
            val indexData = commKeys
                .map { it to MarketIndexInfo(it) }
                .toMap(hashMapOf())

            pollingData(indexData, subject, channel)
        }
        .doOnDispose {
            Log.d(
                "LONG_POLLING",
                "CLEAR"
            )
            // Unlike delete, remove also disposes the channel, which cancels the request still in
            // flight.
            disposables.remove(channel)
        }
    }

    // When two items share a code, the later one in the list wins.
    fun connectChannelExistData(marketIndexInfoList: List<MarketIndexInfo>) = CompositeDisposable().also { disposables.add(it) }.let { channel ->
        BehaviorSubject.create<HashMap<String, MarketIndexInfo>>()
            .also { subject ->
                val indexData = marketIndexInfoList
                    .map { it.code to it }
                    .toMap(hashMapOf())

                pollingData(indexData, subject, channel)
            }
            .doOnDispose {
                Log.d(
                    "LONG_POLLING",
                    "CLEAR"
                )
                disposables.remove(channel)
            }
    }

    // Polls again after each response until the market is closed; a failed request is retried with the same data.
    private fun pollingData(
        indexData: HashMap<String, MarketIndexInfo>,
        subject: Subject<HashMap<String, MarketIndexInfo>>,
        channel: CompositeDisposable
    ) {
        // Declared before it is assigned so that doFinally can refer to it; it is still null if
        // the request ends before subscribe returns.
        var request: Disposable? = null
        request = MobileService.instance.getMarketIndexInfo(indexData)
            .observeOn(Schedulers.io())
            .doFinally { request?.let { channel.delete(it) } }
            .subscribe(
                Consumer { result ->
                    result.success {
                        // An empty response ends polling without emitting, so subscribers keep the
                        // last map.
                        if (it.isEmpty()) return@success
                        subject.onNext(it)

                        // Only the marketClose flag of the first entry the HashMap yields decides
                        // whether to stop; after that the subject stays open but gets no more
                        // values.
                        if (it.values
                                .first()
                                .marketClose
                        ) return@success

                        // The response map becomes the next request's input, so each poll starts
                        // from the latest data.
                        pollingData(
                            it,
                            subject,
                            channel
                        )
                    }

                    result.failure { t ->
                        pollingData(
                            indexData,
                            subject,
                            channel
                        )
                    }
                }
            )
        request.addTo(channel)
        // Covers a request that finished before it was added, when doFinally saw a null request
        // and could not remove it.
        if (request.isDisposed) channel.delete(request)
    }

    override fun clear() {
        // Disposes every channel but leaves the composite usable, so later connect calls still
        // work.
        disposables.clear()
    }
}
