/*
 * Holds the app-wide stock screening state: saved filter settings, the chosen pool of stocks to
 * watch, and the display strings of the active conditions. initSetting restores the settings and
 * pool from StorageCacheManager and publishes the settings through a BehaviorSubject.
 * saveFilterSettings writes them back and publishes them again. getFilterList takes the stock
 * codes of a pool and keeps only those whose LaoChienStockManger signals pass every enabled
 * condition. clear drops the singleton, so the next read of instance builds a fresh helper.
 */
package com.privovio.laochien.utils

import android.liqi.com.library.cmoney.client.model.api.CMPortalObject.PickStock.GetSignals
import android.liqi.com.library.cmoney.client.service.MobileService
import android.liqi.com.library.manager.SharedManager
import android.liqi.com.library.utility.StorageCacheManager
import com.privovio.laochien.service.AuthIdentifyService
import com.privovio.laochien.service.GroupStockService
import com.privovio.laochien.service.LaoChienStockManger
import com.privovio.laochien.service.LocalHolder
import com.privovio.laochien.view.stocks.filter.FilterMonitorTarget
import com.privovio.laochien.view.stocks.filter.FilterMonitorTarget.ConvertibleBond
import com.privovio.laochien.view.stocks.filter.FilterMonitorTarget.CustomTargets
import com.privovio.laochien.view.stocks.filter.FilterMonitorTarget.DayTrade
import com.privovio.laochien.view.stocks.filter.FilterMonitorTarget.StockFutures
import com.privovio.laochien.view.stocks.filter.FilterMonitorTarget.TseAndOtc
import com.privovio.laochien.view.stocks.filter.FiterEnums
import com.privovio.laochien.view.stocks.filter.FiterEnums.FilterCondition
import com.google.gson.reflect.TypeToken
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject

/**
 * The constructor is private, so callers reach the helper only through the companion's instance or
 * getInstance.
 */
class ConditionFilterHelper private constructor() : SharedManager.SharedProtocol {

    /**
     * Each Boolean turns one condition on, and the enum next to it picks which variant is checked.
     * By default only volume is on, at AT_LEAST_1000. The fields are mutable, and setCustomFilters
     * writes into whatever instance it checks.
     */
    data class FilterSettings(
        var classic_large_trader: Boolean = false,
        var steady_large_trader: Boolean = false,
        var reach_a_record_high: Boolean = false,
        var volume: Boolean = true,
        var volumeLevel: FiterEnums.VolumeLevel = FiterEnums.VolumeLevel.AT_LEAST_1000,
        var up_three_consecutive_days: Boolean = false,
        var yoy: Boolean = false,
        var YOYPercent: FiterEnums.YOYPercent = FiterEnums.YOYPercent.MORE_THAN_10,
        var gross_margin: Boolean = false,
        var grossMarginPercent: FiterEnums.GrossMarginPercent = FiterEnums.GrossMarginPercent.MORE_THAN_5,
        var dividend_yield: Boolean = false,
        var foreign_investors: Boolean = false,
        var foreignInvestorsBuySell: FiterEnums.BuySell = FiterEnums.BuySell.BUY,
        var investment_trust: Boolean = false,
        var investmentTrustBuySell: FiterEnums.BuySell = FiterEnums.BuySell.BUY,
        var major: Boolean = false)

    private val TAG = javaClass.simpleName

    private var disposables = CompositeDisposable()

    /**
     * genConditionsText rebuilds this list in place, in a fixed order, from the flags that are on.
     */
    var conditions: ArrayList<String> = arrayListOf()
    /**
     * Replays the latest settings to new subscribers. It holds no value until initSetting or
     * saveFilterSettings runs, and before that setCustomFilters reads null here.
     */
    private val subjectFilterSettings = BehaviorSubject.create<FilterSettings>()
    /**
     * Starts as TseAndOtc and changes only in initSetting or saveFilterSettings.
     */
    var monitorTarget: FilterMonitorTarget = TseAndOtc()
        private set
    val filterSettingsSubject
        get() = subjectFilterSettings
    var subjectConditionTargets = BehaviorSubject.create<List<String>>()
    val relayMonitorTarget = BehaviorRelay.createDefault<FilterMonitorTarget>(TseAndOtc())

    /**
     * Each pool's loader is wrapped in a LocalHolder, and getFilterList subscribes to the holder's
     * subject instead of calling the loader directly.
     */
    private val cachedTseAndOtc = LocalHolder { getTseAndOtc() }
    private val cachedStockFuture = LocalHolder { getStockFuture() }
    val cachedDayTrade = LocalHolder { getDayTrade() }
    val cachedConvertibleBound = LocalHolder { getConvertibleBound() }

    companion object {
        private var private_instance: ConditionFilterHelper? = null
        /**
         * The property instance already compiles to a JVM method getInstance(), so this function
         * is renamed to instanceFunction on the JVM to avoid a signature clash.
         */
        @JvmName("instanceFunction") fun getInstance(): ConditionFilterHelper = instance
        val instance: ConditionFilterHelper
            get() {
                // The first access creates the helper and adds it to SharedManager's
                // sharedInstances list. Once clear has reset private_instance, the next access
                // creates a new one.
                if (private_instance == null) {
                    private_instance = ConditionFilterHelper()
                    SharedManager.instance.sharedInstances.add(private_instance!!)
                }
                return private_instance!!
            }
    }

    /**
     * Uses default FilterSettings when nothing has been stored yet. The conditions text is built
     * before the settings are emitted, so subscribers always see the matching conditions list.
     */
    fun initSetting() {
        val lastSettings = StorageCacheManager.getObject<FilterSettings>(
            "StorageKey:FilterSettings", object : TypeToken<FilterSettings>() {}.type
        ) ?: FilterSettings()
        genConditionsText(lastSettings)

        // load last filter monitor targets
        val monitorTseAndOtc = object : TypeToken<TseAndOtc>() {}.type
        val monitorStockFutures = object : TypeToken<StockFutures>() {}.type
        val monitorDayTrade = object : TypeToken<DayTrade>() {}.type
        val monitorConvertiBleBond = object : TypeToken<ConvertibleBond>() {}.type
        val monitorCustomTargets = object : TypeToken<CustomTargets>() {}.type
        // The pool is restored only when both keys exist, otherwise the default TseAndOtc stays.
        // If a stored object exists but cannot be read, the !! calls throw.
        if (StorageCacheManager.exists("StorageKey:FilterMonitorTarget")
            && StorageCacheManager.exists("StorageKey:FilterMonitorTargetType")) {
            // The stored type tag decides which concrete class the saved pool is read back as.
            // Each branch needs a TypeToken for that exact subtype, because the saved object alone
            // does not record it.
            when(StorageCacheManager.getObject<FiterEnums.TargetType>("StorageKey:FilterMonitorTargetType", object: TypeToken<FiterEnums.TargetType>(){}.type)!!) {
                FiterEnums.TargetType.TSE_AND_OTC ->
                    monitorTarget = StorageCacheManager.getObject<TseAndOtc>("StorageKey:FilterMonitorTarget", monitorTseAndOtc)!!
                FiterEnums.TargetType.STOCK_FUTURES ->
                    monitorTarget = StorageCacheManager.getObject<StockFutures>("StorageKey:FilterMonitorTarget", monitorStockFutures)!!
                FiterEnums.TargetType.DAY_TRADE ->
                    monitorTarget = StorageCacheManager.getObject<DayTrade>("StorageKey:FilterMonitorTarget", monitorDayTrade)!!
                FiterEnums.TargetType.CONVERTI_BLEBOND ->
                    monitorTarget = StorageCacheManager.getObject<ConvertibleBond>("StorageKey:FilterMonitorTarget", monitorConvertiBleBond)!!
                FiterEnums.TargetType.CUSTOM_TARGETS ->
                    monitorTarget = StorageCacheManager.getObject<CustomTargets>("StorageKey:FilterMonitorTarget", monitorCustomTargets)!!
            }
        }

        // Emitted last, after monitorTarget and conditions are updated, so observers react to a
        // consistent state.
        subjectFilterSettings.onNext(lastSettings)
    }

    /**
     * Writes the type tag together with the pool, so that initSetting can later pick the right
     * class to read it back. The when expression has no else branch, so every subtype of
     * FilterMonitorTarget must appear in it.
     */
    fun saveFilterSettings(settings: FilterSettings, target: FilterMonitorTarget) {
        monitorTarget = target
        // save user settings
        val targetType = when(target) {
            is TseAndOtc -> FiterEnums.TargetType.TSE_AND_OTC
            is StockFutures -> FiterEnums.TargetType.STOCK_FUTURES
            is DayTrade -> FiterEnums.TargetType.DAY_TRADE
            is ConvertibleBond -> FiterEnums.TargetType.CONVERTI_BLEBOND
            is CustomTargets -> FiterEnums.TargetType.CUSTOM_TARGETS
        }
        StorageCacheManager.putObject("StorageKey:FilterMonitorTargetType", targetType)
        StorageCacheManager.putObject("StorageKey:FilterMonitorTarget", target)
        StorageCacheManager.putObject("StorageKey:FilterSettings", settings)
        genConditionsText(settings)

        // Emits only after the settings are stored and the conditions are rebuilt.
        subjectFilterSettings.onNext(settings)
    }

    /**
     * For example, default settings leave conditions holding only
     * FilterCondition.VOLUME.condition. The variant enums do not change the text.
     */
    fun genConditionsText(settings: FilterSettings) {
        conditions.clear()
        if (settings.classic_large_trader) conditions.add(FilterCondition.CLASSIC_LARGE_TRADER.condition)
        if (settings.steady_large_trader) conditions.add(FilterCondition.STEADY_LARGE_TRADER.condition)
        if (settings.reach_a_record_high) conditions.add(FilterCondition.REACH_A_RECORD_HIGH.condition)
        if (settings.volume) conditions.add(FilterCondition.VOLUME.condition)
        if (settings.up_three_consecutive_days) conditions.add(FilterCondition.UP_THREE_CONSECUTIVE_DAYS.condition)
        if (settings.yoy) conditions.add(FilterCondition.YOY.condition)
        if (settings.gross_margin) conditions.add(FilterCondition.GROSS_MARGIN.condition)
        if (settings.dividend_yield) conditions.add(FilterCondition.DIVIDEND_YIELD.condition)
        if (settings.foreign_investors) conditions.add(FilterCondition.FOREIGN_INVESTORS.condition)
        if (settings.investment_trust) conditions.add(FilterCondition.INVESTMENT_TRUST.condition)
        if (settings.major) conditions.add(FilterCondition.MAJOR.condition)
    }

    /**
     * Maps the chosen pool's code set through the condition check. If the pool has A, B and C, and
     * the passing codes are B, C and D, the result is B and C, in the order of the passing list.
     * Custom groups are read from GroupStockService on each call instead of from a cached holder.
     */
    fun getFilterList(uiMonitorTarget: FilterMonitorTarget,
                      uiFilterSetting: FilterSettings): Observable<List<String>> {
        return when (uiMonitorTarget) {
            is TseAndOtc -> cachedTseAndOtc.subject
            is StockFutures -> cachedStockFuture.subject
            is DayTrade -> cachedDayTrade.subject
            is ConvertibleBond -> cachedConvertibleBound.subject
            is CustomTargets ->
                GroupStockService.instance.getObservableGroup(uiMonitorTarget.customGroupDocNo)
                    .map { it.itemList.toSet() }
        }
        .map {
            // Runs again on every emission of the pool, so it uses the filterConditions present at
            // that moment. If filterConditions is null, the result is an empty list.
            val customConditionTargets = filterCustomFilters(uiFilterSetting)
            val results = customConditionTargets?.let { custom -> custom.intersect(it).toList() } ?: arrayListOf()
            results
        }
    }

    /**
     * Returns null when LaoChienStockManger has no filterConditions. Otherwise it returns the
     * codes of the signals that pass setCustomFilters, in their original order.
     */
    private fun filterCustomFilters(uiFilterSetting: FilterSettings? = null): List<String>? {
        return LaoChienStockManger.instance.filterConditions?.filter { data ->
            setCustomFilters(data, uiFilterSetting)
        }?.map {
            it.code
        }
    }

    /**
     * Checks the passed settings, or the subject's current value when none is given. The Pro check
     * writes false into that same object, so the change persists in it after this call.
     */
    private fun setCustomFilters(data: GetSignals, uiFilterSetting: FilterSettings? = null): Boolean {
        val settings = uiFilterSetting ?: subjectFilterSettings.value
        if (AuthIdentifyService.instance.isPro.not()) { // 非ＰＲＯ則關閉特定條件
            settings?.classic_large_trader = false
            settings?.steady_large_trader = false
        }
        // With no settings, nothing is rejected and the method returns true. For each enabled
        // condition, a zero in the matching signal field rejects the stock, and the first failing
        // check returns false.
        settings?.run {
            if (classic_large_trader && data.classic_large_trader == 0) return false
            if (steady_large_trader && data.steady_large_trader == 0) return false
            if (reach_a_record_high && data.month_income_reach_a_record_high == 0) return false
            if (volume) {
                // Any level other than AT_LEAST_1000 is checked against volume_is_less_than_1000
                // instead.
                if (volumeLevel == FiterEnums.VolumeLevel.AT_LEAST_1000) {
                    if (data.volume_is_more_than_1000 == 0) return false
                } else if (data.volume_is_less_than_1000 == 0) {
                    return false
                }
            }
            if (up_three_consecutive_days && data.up_three_consecutive_days == 0) return false
            if (yoy) {
                // Any option other than MORE_THAN_10 requires the 20 percent signal.
                if (YOYPercent == FiterEnums.YOYPercent.MORE_THAN_10) {
                    if (data.yoy_is_more_than_10_percent == 0) return false
                } else if (data.yoy_is_more_than_20_percent == 0) {
                    return false
                }
            }
            if (gross_margin) {
                if (grossMarginPercent == FiterEnums.GrossMarginPercent.MORE_THAN_5) {
                    if (data.gross_margin_more_than_5_percent == 0) return false
                } else if (data.gross_margin_more_than_10_percent == 0) {
                    return false
                }
            }
            if (dividend_yield && data.dividend_yield_more_than_3_percent == 0) return false
            if (foreign_investors) {
                // The sell side is checked for any BuySell value other than BUY. The investment
                // trust block below follows the same rule.
                if (foreignInvestorsBuySell == FiterEnums.BuySell.BUY) {
                    if (data.foreign_investors_buy_for_days == 0) return false
                } else if (data.foreign_investors_sell_for_days == 0) {
                    return false
                }
            }
            if (investment_trust) {
                if (investmentTrustBuySell == FiterEnums.BuySell.BUY) {
                    if (data.investment_trust_buy_for_days == 0) return false
                } else if (data.investment_trust_sell_for_days == 0) {
                    return false
                }
            }
            if (major && data.major_long_recently == 0) return false
        }

        return true
    }

    // 上市櫃
    private fun getTseAndOtc(): Observable<Set<String>> {
        // A response with a null result becomes an error on the Observable, using the returned
        // error or a bare Exception. Codes are then collected into a set, which drops duplicates.
        // The three loaders below follow the same pattern for their own endpoints.
        return MobileService.instance.getDtNo6404622()
            .map { (result, error) -> result ?: throw error ?: Exception() }
            .map { monitorTargets -> monitorTargets.map { it.code }.toSet() }
    }

    // 股票期貨
    private fun getStockFuture(): Observable<Set<String>> {
        return MobileService.instance.getDtNo6414415()
            .map { (result, error) -> result ?: throw error ?: Exception() }
            .map { monitorTargets -> monitorTargets.map { it.code }.toSet() }
    }

    // 當沖
    private fun getDayTrade(): Observable<Set<String>> {
        return MobileService.instance.getDtNo6414395()
            .map { (result, error) -> result ?: throw error ?: Exception() }
            .map { monitorTargets -> monitorTargets.map { it.code }.toSet() }
    }

    // 可轉債
    private fun getConvertibleBound(): Observable<Set<String>> {
        return MobileService.instance.getDtNo6414408()
            .map { (result, error) -> result ?: throw error ?: Exception() }
            .map { monitorTargets -> monitorTargets.map { it.code }.toSet() }
    }

    /**
     * Clears the singleton reference and the disposables, so the next read of instance rebuilds
     * the helper.
     */
    override fun clear() {
        private_instance = null
        disposables.clear()
    }
}
