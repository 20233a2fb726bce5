/*
 * Serves stock detail data through suspend getters that check an in-memory map first and call a
 * request helper only on a miss. Two lazily built Retrofit instances share one OkHttpClient: one
 * uses Constant.serverUrl, the other a fixed base URL for the ChipK requests. The first five
 * getters wrap a callback-style helper in suspendCancellableCoroutine and hand it the
 * continuation. The ChipK getters instead call suspending helpers that return the Result directly.
 * Every helper gets a lambda that writes fetched data into the matching map, and clearCached
 * empties all maps so later calls fetch again.
 */
package com.privovio.laochien.service

import android.util.ArrayMap
import com.privovio.laochien.model.Broker
import com.privovio.laochien.model.BrokerSale
import com.privovio.laochien.model.DtNo13082613
import com.privovio.laochien.model.DtNo13082793
import com.privovio.laochien.model.DtNo13233174
import com.privovio.laochien.model.DtNo13233313
import com.privovio.laochien.model.DtNo3283677
import com.privovio.laochien.model.Result
import com.privovio.laochien.service.request.requestChipKBrokerInfo
import com.privovio.laochien.service.request.requestChipKBrokerSale
import com.privovio.laochien.service.request.requestChipKTradingDay
import com.privovio.laochien.service.request.requestDtNo13082613
import com.privovio.laochien.service.request.requestDtNo13082793
import com.privovio.laochien.service.request.requestDtNo13233313
import com.privovio.laochien.service.request.requestDtNo13233174
import com.privovio.laochien.service.request.requestDtNo3283627
import com.privovio.laochien.utils.Constant
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import kotlin.coroutines.resume

object StockDetailRepository {

    /**
     * One client backs both Retrofit instances, so they share its connection pool and settings.
     */
    private val okHttpClient = OkHttpClient()

    /**
     * Built on first use, so Constant.serverUrl is read at that moment and later changes to it are
     * not seen by this instance.
     */
    private val retrofit: Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(Constant.serverUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .client(okHttpClient)
            .build()
    }

    /**
     * Used only by the three ChipK getters; its base URL is a literal rather than coming from
     * Constant.
     */
    private val retrofitWithCsvBaseUrl: Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl("http://data.example/")
            .addConverterFactory(GsonConverterFactory.create())
            .client(okHttpClient)
            .build()
    }

    /**
     * Each cache maps a target id to the last list stored for it, and entries leave only through
     * clearCached or by being overwritten.
     */
    private val cachedDtNo3283677 = ArrayMap<String, List<DtNo3283677>>()
    private val cachedDtNo13082613 = ArrayMap<String, List<DtNo13082613>>()
    private val cachedDtNo13082793 = ArrayMap<String, List<DtNo13082793>>()
    private val cachedDtNo13233313 = ArrayMap<String, List<DtNo13233313>>()
    private val cachedDtNo13233174 = ArrayMap<String, List<DtNo13233174>>()
    /**
     * Holds a single string per target rather than a list.
     */
    private val cachedChipKTradingDay = ArrayMap<String, String>()
    /**
     * Keyed by target, base date and period count, so another baseDate goes back to the network.
     */
    private val cachedChipKBrokerInfo =
        ArrayMap<Triple<String, String, Int>, List<com.privovio.laochien.model.Broker>>()
    /**
     * Pair compares by value, so a freshly built (targetId, brokerId) pair finds an earlier entry,
     * and each broker of one target is cached separately.
     */
    private val cachedChipKBrokerSale =
        ArrayMap<Pair<String, String>, List<com.privovio.laochien.model.BrokerSale>>()

    suspend fun getDtNo3283627(targetId: String): Result<List<DtNo3283677>> {
        // The lookup runs before suspending. A cached empty list is still non-null, so it counts
        // as a hit and no request is made.
        val cachedItem = cachedDtNo3283677[targetId]
        return suspendCancellableCoroutine { continuation ->
            cachedItem?.let {
                // Resuming inside the block lets the coroutine return the cached Result without
                // actually suspending.
                continuation.resume(Result.Success(it))
            } ?: run {
                // On a miss the helper owns the continuation and must resume it. Its trailing
                // lambda stores the data under targetId, so later calls for that id take the
                // cached branch above.
                requestDtNo3283627(
                    retrofit = retrofit,
                    cont = continuation,
                    targetId = targetId
                ) { data ->
                    cachedDtNo3283677[targetId] = data
                }
            }
        }
    }

    /**
     * Follows the same cache-then-request pattern as getDtNo3283627, as do the next three getters,
     * each with its own map and helper.
     */
    suspend fun getDtNo13082613(targetId: String): Result<List<DtNo13082613>> {
        val cachedItem = cachedDtNo13082613[targetId]
        return suspendCancellableCoroutine { continuation ->
            cachedItem?.let {
                continuation.resume(Result.Success(it))
            } ?: run {
                requestDtNo13082613(
                    retrofit = retrofit,
                    cont = continuation,
                    targetId = targetId
                ) { data ->
                    cachedDtNo13082613[targetId] = data
                }
            }
        }
    }

    suspend fun getDtNo13082793(targetId: String): Result<List<DtNo13082793>> {
        val cachedItem = cachedDtNo13082793[targetId]
        return suspendCancellableCoroutine { continuation ->
            cachedItem?.let {
                continuation.resume(Result.Success(it))
            } ?: run {
                requestDtNo13082793(
                    retrofit = retrofit,
                    cont = continuation,
                    targetId = targetId
                ) { data ->
                    cachedDtNo13082793[targetId] = data
                }
            }
        }
    }

    suspend fun getDtNo13233313(targetId: String): Result<List<DtNo13233313>> {
        val cachedItem = cachedDtNo13233313[targetId]
        return suspendCancellableCoroutine { continuation ->
            cachedItem?.let {
                continuation.resume(Result.Success(it))
            } ?: run {
                requestDtNo13233313(
                    retrofit = retrofit,
                    cont = continuation,
                    targetId = targetId
                ) { data ->
                    cachedDtNo13233313[targetId] = data
                }
            }
        }
    }

    suspend fun getDtNo13233174(targetId: String): Result<List<DtNo13233174>> {
        val cachedItem = cachedDtNo13233174[targetId]
        return suspendCancellableCoroutine { continuation ->
            cachedItem?.let {
                continuation.resume(Result.Success(it))
            } ?: run {
                requestDtNo13233174(
                    retrofit = retrofit,
                    cont = continuation,
                    targetId = targetId
                ) { data ->
                    cachedDtNo13233174[targetId] = data
                }
            }
        }
    }

    suspend fun getChipKTradingDay(targetId: String): Result<String> {
        val cachedItem = cachedChipKTradingDay[targetId]
        // No continuation is passed here. The suspending helper is called directly and its Result
        // is returned as is, while the lambda caches the string under targetId.
        return cachedItem?.let { Result.Success(it) } ?: requestChipKTradingDay(
            retrofit = retrofitWithCsvBaseUrl,
            targetId = targetId
        ) { data ->
            cachedChipKTradingDay[targetId] = data
        }
    }

    suspend fun getChipKBrokerInfo(
        targetId: String,
        baseDate: String,
        numberOfPeriods: Int
    ): Result<List<Broker>> {
        // For example, a call with ("A", "B", 5) after one with ("A", "B", 3) misses, because the
        // period count is part of the key.
        val cachedItem = cachedChipKBrokerInfo[Triple(targetId, baseDate, numberOfPeriods)]
        return cachedItem?.let { Result.Success(it) } ?: requestChipKBrokerInfo(
            retrofit = retrofitWithCsvBaseUrl,
            targetId = targetId,
            baseDate = baseDate,
            numberOfPeriods = numberOfPeriods
        ) { data ->
            cachedChipKBrokerInfo[Triple(targetId, baseDate, numberOfPeriods)] = data
        }
    }

    suspend fun getChipKBrokerSaleInfo(
        targetId: String,
        brokerId: String
    ): Result<List<BrokerSale>> {
        val cachedItem = cachedChipKBrokerSale[Pair(targetId, brokerId)]
        return cachedItem?.let { Result.Success(it) } ?: requestChipKBrokerSale(
            retrofit = retrofitWithCsvBaseUrl,
            targetId = targetId,
            brokerId = brokerId
        ) { data ->
            cachedChipKBrokerSale[Pair(targetId, brokerId)] = data
        }
    }

    /**
     * Empties all eight caches but keeps both Retrofit instances and the client. The next getter
     * calls therefore go through the request helpers again while reusing the same connections.
     */
    fun clearCached() {
        cachedDtNo3283677.clear()
        cachedDtNo13082613.clear()
        cachedDtNo13082793.clear()
        cachedDtNo13233313.clear()
        cachedDtNo13233174.clear()
        cachedChipKTradingDay.clear()
        cachedChipKBrokerInfo.clear()
        cachedChipKBrokerSale.clear()
    }

}
