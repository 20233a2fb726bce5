/*
 * Runs a trial-period countdown for non-pro users. startTiming asks the server for the remaining
 * seconds, publishes trial availability through AuthIdentifyService, shows a once-a-day welcome
 * dialog and arms a CountDownTimer that shows the time-up dialog when it ends. pauseTiming cancels
 * the local timer and asks the server to pause, retrying on failure. The single instance registers
 * with SharedManager, and clear() drops pending subscriptions and the instance so the next
 * getInstance builds a fresh one.
 */
package com.privovio.laochien.utils

import android.content.Context
import android.content.DialogInterface
import android.liqi.com.library.cmoney.client.service.MobileService
import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.manager.SharedManager
import android.liqi.com.library.utility.StorageCacheManager
import android.os.CountDownTimer
import android.text.format.DateFormat
import com.privovio.laochien.R
import com.privovio.laochien.extension.isPro
import com.privovio.laochien.service.AuthIdentifyService
import com.privovio.laochien.utils.billing.IAPHelper
import com.github.kittinunf.result.success
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import me.yokeyword.fragmentation.SupportActivity
import timber.log.Timber
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 試用版計時的功能
 */
class TrialTimingUtil private constructor() :
    SharedManager.SharedProtocol {
    companion object {
        private const val TAG = "TrialTimingUtil"
        private var private_instance: TrialTimingUtil? = null

        @get:JvmName("instanceProperty") val instance: TrialTimingUtil get() = getInstance()
        /**
         * Lazily builds the instance and adds it to SharedManager each time a new one is created,
         * including after clear() has reset it to null.
         */
        fun getInstance(): TrialTimingUtil {
            if (private_instance == null) {
                private_instance = TrialTimingUtil()
                SharedManager.instance.sharedInstances.add(private_instance!!)
            }
            return private_instance!!
        }
    }

    private val disposables = CompositeDisposable()
    /**
     * Running countdown, or null when none is active; startTiming and pauseTiming cancel it and
     * set it to null.
     */
    var cdt: CountDownTimer? = null
    /**
     * Consecutive failed pause requests; startTiming and a successful pause reset it to 0.
     */
    var retryTime = 0
    /**
     * Day-level format for stored dialog dates, so two moments on the same calendar day produce
     * equal strings.
     */
    val pattern = "yyyy/MM/dd"

    /**
     * 開始計時
     */
    fun startTiming(context: Context) {
        Timber.d("startTiming")
        // Any earlier countdown is cancelled first, so repeated calls never leave two timers
        // running; pro users return right after this with no timer.
        cdt?.cancel()
        retryTime = 0
        cdt = null
        if (UserService.getInstance().authState.isPro()) return

        // 2020/9/21 ~ 2020/9/27 不顯示試用版確認dailog
        val simpleDateFormat = SimpleDateFormat("yyyy/MM/dd", Locale.TAIWAN)
        // The window is inclusive at both ends, and while now falls inside it no request is sent,
        // so neither dialog nor countdown starts.
        val startTimeInMills = simpleDateFormat.parse("2020/09/21")!!.time
        val endTimeInMills = simpleDateFormat.parse("2020/09/27")!!.time
        val nowTimeInMills = Date().time
        if (startTimeInMills <= nowTimeInMills && endTimeInMills >= nowTimeInMills) {
            return
        }

        // The result is remaining seconds: 3600 marks the trial available, shows the welcome
        // dialog and counts down one hour, while 0 or less marks it unavailable and shows the
        // time-up dialog. Failed results reach neither branch.
        MobileService.getInstance().trialStartTiming().subscribe { result ->
            result.success {
                if (it > 0) {
                    AuthIdentifyService.getInstance().relayIsTrialAvailable.accept(true)
                    trialDialog(context)
                    countDownTime(it, context)
                } else {
                    AuthIdentifyService.getInstance().relayIsTrialAvailable.accept(false)
                    trialTimeUpDialog(context)
                }
            }
        }.addTo(disposables)

    }

    /**
     * 開始倒數
     * @param secTime Int
     * @param context Context
     */
    private fun countDownTime(secTime: Int, context: Context) {
        Timber.d("countDownTime")
        class CountDownTimerTask(
            private val context: Context,
            private val secTime: Int,
            millisInFuture: Long,
            countDownInterval: Long
        ) : CountDownTimer(millisInFuture, countDownInterval) {
            // Expiry shows the time-up dialog before pushing false to the availability relay.
            override fun onFinish() {
                trialTimeUpDialog(context)
                AuthIdentifyService.getInstance().relayIsTrialAvailable.accept(false)
            }

            override fun onTick(millisUntilFinished: Long) {
                Timber.d("count down: ${DateFormat.format("HH:mm:ss", millisUntilFinished)}")
            }

        }
        //創計時器
        val time: Long = secTime.toLong() * 1000
        // The tick interval equals the whole duration, so onTick runs about once at the start and
        // the next event is onFinish; secTime 90 gives 90000 ms for both.
        cdt = CountDownTimerTask(context, secTime, time, time)
        cdt?.start()
    }

    /**
     * 開始試用版計時的dailog
     */
    private fun trialDialog(context: Context) {
        Timber.d("trialDialog")
        // The date is stored before the dialog is shown, so the welcome dialog appears at most
        // once per calendar day.
        val useDate = StorageCacheManager.getString("StorageKey:TRIAL_SHOW_DIALOG_DATE")
        val nowDate = DateFormat.format(pattern, Date()).toString()

        if (!UserService.getInstance().authState.isPro()) {
            if (useDate != nowDate) {
                StorageCacheManager.putString("StorageKey:TRIAL_SHOW_DIALOG_DATE", nowDate)
                DialogHelper.showOneButton(context,
                        "歡迎使用 範例投資APP",
                        "新用戶享有七天試用版體驗\n購買後即可無限制使用專功能",
                        true,
                        "我知道了")
            }
        }
    }

    /**
     * 試用版時間已到的dialog
     */
    private fun trialTimeUpDialog(context: Context) {
        Timber.d("trialTimeUpDialog")
        // Because let is inline, the return exits trialTimeUpDialog itself, so a finishing
        // SupportActivity gets no dialog and no stored date; other contexts pass this check.
        context.let { context ->

            // 若此activity已經finish掉, 就return
            (context as? SupportActivity)?.let { activity ->
                if (activity.isFinishing) return
            }
        }

        val useDate: String? = StorageCacheManager.getString("StorageKey:TRIAL_TIME_UP_SHOW_DIALOG_DATE")
        val nowDate: String = DateFormat.format(pattern, Date()).toString()

        if (!UserService.getInstance().authState.isPro()) {
            // Any stored date blocks the dialog, so unlike the welcome dialog it shows only once;
            // the stored value is never compared.
            if (useDate == null) {
                StorageCacheManager.putString("StorageKey:TRIAL_TIME_UP_SHOW_DIALOG_DATE", nowDate)
                DialogHelper.showCustomTwoButton(context,
                        "",
                        "免費體驗時間已結束\n升級購買後即可使用完整專業版功能",
                        context.getString(R.string.confirm),
                        context.getString(R.string.go_to_upgrade),
                        true,
                        null,
                        DialogInterface.OnClickListener { dialog, which ->
                            IAPHelper.showSubscriptionPage()
                        })
            }
        }

    }

    /**
     * 暫停計時
     */
    fun pauseTiming() {
        cdt?.cancel()
        cdt = null
        // Retry trace: requests are sent while retryTime is 0, 1 and 2; a third failure sets it to
        // 3, and the recursive call then skips the request, giving at most three attempts.
        if (!UserService.getInstance().authState.isPro()
                && retryTime <= 2) {
            // 停止計時
            MobileService.getInstance().trialPauseTiming().subscribe {result ->
                result.success {isSuccess ->
                    if (isSuccess) retryTime = 0
                    else {
                        // 計時動作失敗時重試
                        retryTime++
                        pauseTiming()
                    }
                }
            }.addTo(disposables)

        }
    }

    /**
     * CompositeDisposable.clear disposes the pending subscriptions but leaves the container
     * reusable, and nulling the instance makes the next getInstance create and register a new one.
     */
    override fun clear() {
        disposables.clear()
        private_instance = null
    }
}
