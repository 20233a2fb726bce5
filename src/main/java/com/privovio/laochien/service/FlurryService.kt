/*
 * Central place for the app's analytics events. initializeFlurryAgent configures FlurryAgent with
 * the API key from string resources, then initializes AnalyticAdapter with the same crash-capture,
 * logging and session settings. Every logging helper ends in logEvent, which passes a name and an
 * optional string map to AnalyticAdapter. The enums hold the Chinese labels sent as values. Most
 * helpers put the label under the "action" key, while notification clicks use "from".
 * enterStockDetailFrom is mutable state shared by callers that records where the stock detail
 * screen was opened from, and it starts as Search.
 */
package com.privovio.laochien.service

import android.content.Context
import android.content.Intent
import android.util.Log
import com.privovio.android_analytics.AnalyticAdapter
import com.privovio.android_analytics.FlurryInitParam
import com.privovio.laochien.R
import com.flurry.android.FlurryAgent

/**
 * Flurry Analytic: App Event
 *
 */
object FlurryService {

    /**
     * Log tag derived from the object's simple class name, which here is "FlurryService".
     */
    private val TAG = FlurryService::class.java.simpleName

    /**
     * Map key under which most helpers send the enum label or fixed action text.
     */
    private const val action = "action"

    /**
     * Map key used only by logNotifyClick, where it holds the notification title.
     */
    private const val fromKey = "from"

    private const val count = "count"

    /**
     * 紀錄進入個股行情資訊的來源, 用來做Analytic Event使用
     */
    var enterStockDetailFrom: EnterStockDetailFrom = EnterStockDetailFrom.Search

    /**
     * Sets up analytics in two places: FlurryAgent is built directly, and AnalyticAdapter is
     * initialized afterwards.
     */
    fun initializeFlurryAgent(context: Context) {
        // withContinueSessionMillis(10000) lets the app return within 10 seconds and keep the same
        // Flurry session.
        FlurryAgent.Builder()
            .withLogEnabled(true)
            .withCaptureUncaughtExceptions(true)
            .withContinueSessionMillis(10000)
            .withLogLevel(Log.VERBOSE)
            .build(context, context.getString(R.string.flurry_api_key))
        // Repeats the builder's crash-capture, log and 10-second session values, so changing one
        // set without the other makes the two setups disagree.
        AnalyticAdapter.init(
            context, FlurryInitParam(
                captureUncaughtExceptions = true,
                enableLog = true,
                continueSessionMillis = 10000,
                logLevel = Log.VERBOSE
            ), false)
    }

    /**
     * Logging event
     */
    fun logEvent(name: String, mapping : Map<String, String>? = null) {
        // Every helper in this object funnels into this call, and all events are sent untimed and
        // without extension.
        AnalyticAdapter.logEvent(name, mapping, timed = false, withExtension = false)
    }

    /**
     * [GroupStocksSubTab] 事件紀錄
     */
    enum class GroupStocksSubTab(val tabName: String) {
        /**
         * Each tabName is sent by logGroupStocksSubTab as the "action" value under event name
         * "自選股頁".
         */
        LaoChienAnalysis("自選股_老簡分析"),
        LargeTrader("自選股_400張內部大戶揭密"),
        Fundamental("自選股_基本面數據"),
        Bussiness("自選股_企業營收"),
        Discuss("自選股_討論")
    }

    /**
     * 自選股 -> 內部大戶揭密
     */
    enum class GroupStocksLargeTraderAction(val btnName: String) {
        /**
         * btnName is the label text for a button; the 400 and 1000 entries mirror the same three
         * measures at the two holder sizes.
         */
        TradeProportion400("自選股_內部大戶揭密_400張買賣比"),
        ShareholdingShares400("自選股_內部大戶揭密_400張持有張數"),
        ShareholdingCost400("自選股_內部大戶揭密_400張持有成本"),
        TradeProportion1000("自選股_內部大戶揭密_1000張買賣比"),
        ShareholdingShares1000("自選股_內部大戶揭密_1000張買張數"),
        ShareholdingCost1000("自選股_內部大戶揭密_1000張成本"),
        GoToStockDetail("前往個股"),
        AddGroupStock("新增自選股"),
        EditGroupStock("新增自選股")
    }

    /**
     * 選股 -> 內部大戶揭密
     */
    enum class ChooseLargeTraderAction(val btnName: String) {
        TradeProportion400("選股_內部大戶揭密_400張買賣比"),
        ShareholdingShares400("選股_內部大戶揭密_400張持有張數"),
        ShareholdingCost400("選股_內部大戶揭密_400張持有成本"),
        TradeProportion1000("選股_內部大戶揭密_1000張買賣比"),
        ShareholdingShares1000("選股_內部大戶揭密_1000張買張數"),
        ShareholdingCost1000("選股_內部大戶揭密_1000張成本"),
        GoToStockDetail("前往個股")
    }

    /**
     * [GroupStocksSubTab] 自選股點選
     */
    fun logGroupStocksSubTab(tab: GroupStocksSubTab) {
        // Example: Discuss sends event "自選股頁" with {"action": "自選股_討論"}.
        logEvent(name = "自選股頁", mapping = mapOf(action to tab.tabName))
    }

    /**
     * ========================================================================
     * k線事件紀錄
     */
    enum class KChartAction(val btnName: String) {
        DaySwitch("個股_K線 (日K切換)"),
        DayForeign("個股_K線 (日K-外資)"),
        DayInvestment("個股_K線 (日K-投信)"),
        DayDealer("個股_K線 (日K-自營商)"),
        DayVolume("個股_K線 (日K-成交量)"),
        DayOver400("個股_K線 (日K-400張集保戶)"),
        WeekSwitch("個股_K線 (週K切換)"),
        WeekForeign("個股_K線 (週K-外資)"),
        WeekInvestment("個股_K線 (週K-投信)"),
        WeekDealer("個股_K線 (週K-自營商)"),
        WeekVolume("個股_K線 (週K-成交量)"),
        WeekOver400("個股_K線 (週K-400張集保戶)")
    }

    /**
     * 紀錄目前在使用的[KChartAction]
     */
    fun logKChartAction(btn: KChartAction) {
        // Example: WeekVolume sends event "個股頁" with {"action": "個股_K線 (週K-成交量)"}.
        logEvent(name = "個股頁",  mapping = mapOf(action to btn.btnName))
    }

    /**
     * ========================================================================
     * ========================================================================
     * [EnterStockDetailFrom] 事件紀錄
     */
    enum class EnterStockDetailFrom(val from: String) {
        /**
         * These labels are the values held by enterStockDetailFrom.
         */
        Search("搜尋個股"),
        Forum("討論區")
    }

    /**
     * ========================================================================
     * ========================================================================
     * 討論區事件
     */
    enum class DiscussSubTab(val tabName: String) {
        Hot("熱門討論"),
        Newest("最新討論")
    }

    /**
     * Logging discuss sub tab
     */
    fun logDiscussSubTab(tab: DiscussSubTab) {
        // Tab clicks share the event name "討論區頁" with the two send-article events below, and only
        // the action text tells them apart.
        logEvent(name = "討論區頁", mapping = mapOf(action to tab.tabName))
    }

    /**
     * Logging Article處於熱門文章時發文按鈕事件
     */
    fun sendArticleFromHot() {
        // Fixed action text for posting from the hot tab; it does not come from DiscussSubTab.
        logEvent(name = "討論區頁", mapping = mapOf(action to "熱門討論_發言送出"))
    }

    /**
     * Logging Article處於最新文章時發文按鈕事件
     */
    fun sendArticleFromNewset() {
        // Same event name as the hot-tab post, with the action text for the newest tab.
        logEvent(name = "討論區頁", mapping = mapOf(action to "最新討論_發言送出"))
    }

    /**
     * ========================================================================
     * ========================================================================
     * VIP事件
     */
    enum class VipSubTab(val tabName: String) {
        Blog("VIP文章"),
        Video("VIP影音")
    }

    /**
     * Logging vip sub tab
     */
    fun logVipSubTab(tab: VipSubTab) {
        logEvent(name = "VIP", mapping = mapOf(action to tab.tabName))
    }

    /**
     * ========================================================================
     * ========================================================================
     * iap事件
     *
     */
    enum class IapEvent(val eventName: String) {
        UpgradeNow("立刻升級"),
        RestoreAuth("買完沒增加權限"),
        SuccessfuluPurchase("購買成功"),
        GoToPurchase("觸發購買")
    }

    /**
     * 購買事件相關event
     *
     * @param event iap event
     */
    fun logIapEvent(event: IapEvent) {
        // The event name is the enum constant's name, not its label: UpgradeNow sends event
        // "UpgradeNow" with {"action": "立刻升級"}.
        logEvent(name = event.name, mapping = mapOf(action to event.eventName))
    }

    /**
     * ========================================================================
     * ========================================================================
     * Push Notification事件
     */
    fun logNotifyClick(intent: Intent) {
        // Only intents carrying the string extra "notify_library_title_key" are logged, and a
        // missing extra logs nothing. The title is sent under "from" with event name "推播點擊數".
        with(intent) {
            getStringExtra("notify_library_title_key")?.let { title ->
                logEvent(name = "推播點擊數", mapping = mapOf(fromKey to title))
            }
        }
    }
}
