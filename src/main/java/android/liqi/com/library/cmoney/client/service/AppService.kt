/*
 * Wraps a lazily built Client in one process-wide service that posts request objects and returns
 * RxJava Observables. Most methods pass the Client's Result-wrapped response through unchanged.
 * The stock-info and signal methods instead map the raw row tables into maps or lists of model
 * objects through the private convert functions. Those functions drop malformed rows and yield
 * empty or default values when the request fails. Condition and notification calls take
 * credentials from UserService at call time, while the stock-info calls take them as arguments.
 * The singleton registers itself with SharedManager so clear() can drop it and let the next access
 * rebuild it.
 */
package android.liqi.com.library.cmoney.client.service

import android.liqi.com.library.cmoney.client.model.BasicInfo
import android.liqi.com.library.cmoney.client.model.LightSignal
import android.liqi.com.library.cmoney.client.model.MonitorCondition
import android.liqi.com.library.cmoney.client.model.MonitorConditionDetail
import android.liqi.com.library.cmoney.client.model.MonitorConditionUpdate
import android.liqi.com.library.cmoney.client.model.MonitorNotification
import android.liqi.com.library.cmoney.client.model.PriceVolume
import android.liqi.com.library.cmoney.client.model.StockChipsAnalysis
import android.liqi.com.library.cmoney.client.model.StockPriceVolume
import android.liqi.com.library.cmoney.client.model.StockSignal
import android.liqi.com.library.cmoney.client.model.StockTarget
import android.liqi.com.library.cmoney.client.model.setCondition
import android.liqi.com.library.cmoney.client.network.Client
import android.liqi.com.library.cmoney.client.service.requests.ActiveConditionsRequest
import android.liqi.com.library.cmoney.client.service.requests.DeleteConditionsRequest
import android.liqi.com.library.cmoney.client.service.requests.DeleteNotificationsRequest
import android.liqi.com.library.cmoney.client.service.requests.GetConditionDetailRequest
import android.liqi.com.library.cmoney.client.service.requests.GetMonitorConditionsRequest
import android.liqi.com.library.cmoney.client.service.requests.GetMonitorNotificationsRequest
import android.liqi.com.library.cmoney.client.service.requests.GetPriceVolumeRequest
import android.liqi.com.library.cmoney.client.service.requests.SignalData
import android.liqi.com.library.cmoney.client.service.requests.StockConditionRequest
import android.liqi.com.library.cmoney.client.service.requests.StockInfoRequest
import android.liqi.com.library.cmoney.client.service.requests.StockTargetRequest
import android.liqi.com.library.cmoney.client.service.requests.UpdateAverageConditionRequest
import android.liqi.com.library.cmoney.client.service.requests.UpdatePriceConditionRequest
import android.liqi.com.library.extension.toBool
import android.liqi.com.library.manager.SharedManager

import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.result.Result
import com.github.kittinunf.result.success

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

class AppService private constructor() : SharedManager.SharedProtocol {
    companion object {
        /**
         * Creates the service on first access and adds it to SharedManager's shared instances;
         * after clear() the next access builds and registers a fresh one.
         */
        val instance: AppService get() {
            if (private_instance == null) {
                private_instance = AppService()
                SharedManager.instance.sharedInstances.add(private_instance!!)
            }
            return private_instance!!
        }
        private var private_instance: AppService? = null
    }
    /**
     * Both are read on every access, so each request carries whatever UserService holds at that
     * moment, and a missing value is sent as an empty string.
     */
    private val guid: String get() { return UserService.instance.guid?:"" }
    private val authToken: String get() { return UserService.instance.authToken?:"" }
    /**
     * Built on the first request and then shared by every call on this instance.
     */
    private val client: Client by lazy {
        Client()
    }

    /**
     * Sends no guid or token and hands back the Client's Result unchanged.
     */
    fun getTarget():Observable<Result<StockTarget, FuelError>> {
        return client.post(StockTargetRequest())
    }

    /**
     * The guid and accessToken parameters shadow the properties, so this uses the caller's
     * credentials. Conversion to a map keyed by stock ID runs after the switch to the computation
     * scheduler.
     */
    fun getStockCondition(guid: String, accessToken: String): Observable<HashMap<String,StockSignal>> {
        val request = StockConditionRequest(guid, accessToken)
        return client.post(request).observeOn(Schedulers.computation())
                .map { convertToSignalData(it) }
    }

    fun getPriceVolumeInfo(guid: String?, authToken: String?): Observable<HashMap<String, PriceVolume>> {
        // The first argument selects the data set; the same request type with other values feeds
        // getBasicInfo, getLightSignal and getStockChipsAnalysis, each parsed with its own row
        // layout.
        val request = StockInfoRequest(1, guid, authToken)
        return client.post(request).observeOn(Schedulers.computation())
                .map { convertToPriceVolumeList(it) }
    }

    fun getBasicInfo(guid: String, authToken: String): Observable<HashMap<String, BasicInfo>> {
        val request = StockInfoRequest(2, guid, authToken)
        return client.post(request).observeOn(Schedulers.computation())
                .map { convertToBasicInfoList(it) }
    }

    fun getLightSignal(guid: String, authToken: String): Observable<LightSignal> {
        val request = StockInfoRequest(99, guid, authToken)
        // No observeOn here, so convertToLightSignal runs on whichever thread the Client's
        // Observable emits on.
        return client.post(request).map { convertToLightSignal(it) }
    }

    fun getMonitorConditionGroup():Observable<Result<ArrayList<MonitorCondition>, FuelError>>{
        return client.post(GetMonitorConditionsRequest())
    }

    /**
     * Credentials come through the guid and authToken properties, so with no signed-in user both
     * are sent as empty strings.
     */
    fun activeConditions(conditionIds: List<Long>, isActive: Boolean):Observable<Result<Boolean, FuelError>>{
        return client.post(ActiveConditionsRequest(guid, authToken, conditionIds, isActive))
    }

    fun deleteCondition(conditionIds: List<Long>):Observable<Result<Boolean, FuelError>>{
        return client.post(DeleteConditionsRequest(guid, authToken, conditionIds))
    }

    fun updateAverageConditionDetail(conditionId: Long, targetId: String, operator: Int, ma: Int):
            Observable<Result<MonitorConditionUpdate, FuelError>>{
        return client.post(UpdateAverageConditionRequest(guid,
                authToken, targetId, conditionId, operator, ma))
    }

    fun updatePriceConditionDetail(conditionId: Long, targetId: String, operator: Int, dealPrice: Double):
            Observable<Result<MonitorConditionUpdate, FuelError>>{
        return client.post(UpdatePriceConditionRequest(guid,
                authToken, targetId, conditionId, operator, dealPrice))
    }

    fun getMonitorConditionDetail(conditionId: Long):Observable<Result<MonitorConditionDetail, FuelError>>{
        return client.post(GetConditionDetailRequest(guid, authToken, conditionId))
    }

    fun getNotifications():Observable<Result<List<MonitorNotification>, FuelError>>{
        return client.post(GetMonitorNotificationsRequest(guid, authToken))
    }

    fun deleteNotifications(pushingIds: List<String>):Observable<Result<Boolean, FuelError>>{
        return client.post(DeleteNotificationsRequest(guid, authToken, pushingIds))
    }

    fun getStockChipsAnalysis(guid: String, authToken: String):Observable<ArrayList<StockChipsAnalysis>>{
        val request = StockInfoRequest(38, guid, authToken)
        return client.post(request).map { convertToStockChipsAnalysis(it) }
    }

    fun getStockPriceVolume():Observable<Result<List<StockPriceVolume>, FuelError>>{
        return client.post(GetPriceVolumeRequest())
    }

    /**
     * Only drops the static reference; code still holding the old instance keeps using it, and the
     * next instance access creates and registers a new one.
     */
    override fun clear() {
        private_instance = null
    }
    private fun convertToLightSignal(result: Result<InfoData, FuelError>):LightSignal{
        var signal = LightSignal()
        // component1 yields the success value or null on failure, so a failed request, missing
        // rows, an empty table or a first row shorter than two columns all return a default
        // LightSignal.
        result.component1()?.let{
            val rows = it.rows ?: return@let
            if (rows.size < 1) return@let
            val row = rows[0]
            if (row.size < 2) return@let
            signal.light = row[0]
            signal.message = row[1]
        }
        return signal
    }

    private fun convertToPriceVolumeList(result: Result<InfoData, FuelError>):HashMap<String, PriceVolume> {
        val priceList = HashMap<String, PriceVolume>()
        // On failure the success block is skipped and an empty map comes back.
        result.success {
            for (row in it.rows) {
                // Rows need at least nine columns and a non-empty stock ID; a later row with the
                // same ID replaces the earlier one, unlike convertToBasicInfoList.
                if (row.size >= 9 && row[0].isNotEmpty()) {
                    val priceVolume = PriceVolume(row[0])
                    priceVolume.lastPrice = row[1]
                    priceVolume.fluctuation = row[2]
                    priceVolume.totalVolume = row[3]
                    priceVolume.closePrice = row[4]
                    priceVolume.limitUpPrice = row[5] // 漲停價
                    priceVolume.limitDownPrice = row[6] // 跌停價
                    priceVolume.stockName = row[7]
                    priceVolume.aVGOL5 = row[8]
                    priceList[priceVolume.stockID] = priceVolume
                }
            }
        }
        return priceList
    }

    private fun convertToBasicInfoList(result: Result<InfoData, FuelError>):HashMap<String, BasicInfo> {
        val infoList = HashMap<String, BasicInfo>()
        result.success {
            for (row in it.rows) {
                // The containsKey check keeps only the first row per stock ID, so two rows
                // starting with "A" yield one entry built from the earlier row.
                if (row.size >= 4 && row[0].isNotEmpty() && !infoList.containsKey(row[0])) {
                    val basicInfo = BasicInfo(row[0])
                    basicInfo.price = row[1]
                    basicInfo.industry = row[2]
                    basicInfo.capitalStock = row[3]
                    infoList[row[0]] = basicInfo
                }
            }
        }
        return infoList
    }

    private fun convertToSignalData(result: Result<SignalData, FuelError>):HashMap<String, StockSignal> {
        val signalList = HashMap<String, StockSignal>()
        result.success {
            for (row in it.rows) {
                // A usable row is the stock ID followed by fifteen flag columns; duplicate IDs
                // keep the first row.
                if (row.size >= 16 && !row[0].isEmpty() && !signalList.containsKey(row[0])) {
                    val signal = StockSignal(row[0])
                    // Column i maps to condition i, so row[3] sets condition 3, each cell
                    // converted by toBool.
                    for (i in 1..15) {
                        signal.setCondition(i, row[i].toBool())
                    }
                    signalList[row[0]] = signal
                }
            }
        }

        return signalList
    }

    /**
     * Unlike the map converters, this keeps row order and keeps rows with duplicate IDs.
     */
    private fun convertToStockChipsAnalysis(result: Result<InfoData, FuelError>):ArrayList<StockChipsAnalysis>{
        val analysisList = ArrayList<StockChipsAnalysis>()
        result.success {
            for (row in it.rows) {
                // Fifteen columns are required; unparsable decimal columns become null, and column
                // 4 is passed through as raw text.
                if (row.size >= 15 && row[0].isNotEmpty()) {
                    // unparsable integer columns fall back to 0
                    val analysis = StockChipsAnalysis(row[0],
                            row[1].toIntOrNull() ?: 0,
                            row[2].toDoubleOrNull(),
                            row[3].toDoubleOrNull(),
                            row[4],
                            row[5].toDoubleOrNull(),
                            row[6].toDoubleOrNull(),
                            row[7].toDoubleOrNull(),
                            row[8].toDoubleOrNull(),
                            row[9].toDoubleOrNull(),
                            row[10].toDoubleOrNull(),
                            row[11].toIntOrNull() ?: 0,
                            row[12].toDoubleOrNull(),
                            row[13].toIntOrNull() ?: 0,
                            row[14].toDoubleOrNull()
                    )
                    analysisList.add(analysis)
                }
            }
        }
        return analysisList
    }
}
