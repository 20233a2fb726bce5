/*
 * Decides whether to show the image announcement, using remote config values that the companion
 * getters read on every access, plus a stored pair of the last show time and image URL.
 * tryShowDialog first returns early when the configured identity does not match the user's pro
 * state, without calling dismissCallback. Otherwise it branches on the watch type, and each branch
 * either calls saveData then showDialog, or calls dismissCallback directly. The dialog's confirm
 * action turns purchaseUrl into a login URL and opens it in a WebViewFragment. Those subscriptions
 * live in disposable and are cleared on ON_DESTROY.
 */
package com.privovio.laochien.view.announcement

import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.utility.StorageCacheManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.privovio.laochien.extension.isPro
import com.privovio.laochien.extension.startWithoutTabs
import com.privovio.laochien.utils.LoginWebHelper
import com.privovio.laochien.view.BaseFragment
import com.privovio.laochien.view.WebViewFragment
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.reflect.TypeToken
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 情境提示視窗功能
 */
class ImageAnnouncementHelper(val baseFragment: BaseFragment) : LifecycleObserver {

    private val watchDateAndImgUrlKey = "watchWatchDateAndImgUrl"
    /**
     * Read once when the helper is built. saveData writes storage and updates this field, so
     * later calls on the same instance compare against the last saved value.
     */
    private var cachedWatchDateAndImgUrl = if (StorageCacheManager.exists(watchDateAndImgUrlKey)) {
        // The TypeToken keeps the generic Pair<Long, String> type so the cache can rebuild it
        // despite type erasure.
        val type = object : TypeToken<Pair<Long, String>>() {}.type
        StorageCacheManager.getObject(watchDateAndImgUrlKey, type) as Pair<Long, String>
    } else {
        null
    }
    /**
     * This holds the login-URL subscriptions made by the confirm action, and clear() empties it.
     */
    val disposable = CompositeDisposable()

    fun tryShowDialog(dismissCallback: (() -> Unit)? = null) {
        // A local copy lets the compiler smart-cast the mutable property to non-null inside the
        // branches.
        val cachedWatchDateAndImgUrl = cachedWatchDateAndImgUrl
        // UNKNOWN covers any remote value other than 0, 1 or 2.
        if (identity == Identity.UNKNOWN) {
            return
        }
        // PRO_USER lets only pro users through and FREE_USER only non-pro users, while ALL_USER
        // passes both checks.
        if (UserService.instance.authState.isPro() && identity == Identity.FREE_USER) {
            return
        }
        if (!UserService.instance.authState.isPro() && identity == Identity.PRO_USER) {
            return
        }

        when (watchType) {
            WatchType.CLOSE -> {
                dismissCallback?.invoke()
            }
            WatchType.SHOW_DAY_ONCE -> {
                if (cachedWatchDateAndImgUrl == null) {
                    saveData()
                    showDialog(dismissCallback)
                } else {
                    val timestamp = cachedWatchDateAndImgUrl.first
                    // Both timestamps are formatted in the default time zone, and the locale only
                    // fixes the format. Two times on the same calendar day give equal strings and
                    // suppress the dialog. Any change of day, forward or back, shows it again.
                    val simpleFormat = SimpleDateFormat("yyyyMMdd", Locale.TAIWAN)
                    if (simpleFormat.format(timestamp) != simpleFormat.format(Date())) {
                        saveData()
                        showDialog(dismissCallback)
                    } else {
                        dismissCallback?.invoke()
                    }
                }
            }
            WatchType.SHOW_EVERY_TIME -> {
                // The pair is saved even though this mode never reads it, so a later switch to
                // another mode compares against this show.
                saveData()
                showDialog(dismissCallback)
            }
            WatchType.SHOW_UNTIL_IMAGE_URL_CHANGE -> {
                if (cachedWatchDateAndImgUrl == null) {
                    saveData()
                    showDialog(dismissCallback)
                } else {
                    val imageUrl = cachedWatchDateAndImgUrl.second
                    // The comparison is against the current remote value. Any change of URL shows
                    // the dialog once more.
                    if (imageUrl != imgUrl) {
                        saveData()
                        showDialog(dismissCallback)
                    } else {
                        dismissCallback?.invoke()
                    }
                }
            }
        }
    }
    private fun showDialog(dismissCallback: (() -> Unit)? = null){
        // Labels come from a comma-separated value. For example, "A,B" gives left A and right B,
        // while "A" gives left A and the default right label.
        val buttonNames = buttonNameGroup.split(",")
        ImageAnnouncementFragment.newInstance(
            buttonNames.getOrNull(0) ?: "忍痛放棄",
            buttonNames.getOrNull(1) ?: "立即搶購",
            {
                // With an empty purchaseUrl, confirm only closes the dialog, and dismissCallback
                // is never run on that path.
                if(purchaseUrl.isNotEmpty()){
                    LoginWebHelper
                        .tryGetLoginUrl(purchaseUrl)
                        .subscribe {
                            baseFragment.startWithoutTabs(
                                WebViewFragment.newInstance(it).apply {
                                    // On this path dismissCallback is deferred until the web page
                                    // is popped.
                                    popCallback = dismissCallback
                                })
                        }
                        .addTo(disposable)
                }
            } ,
            dismissCallback
        ).apply {
            // Back and outside taps cannot close the dialog, so only the buttons or the image end
            // it.
            isCancelable = false
            show(baseFragment.childFragmentManager, "announcement")
        }
    }
    private fun saveData() {
        // The current time and the current remote image URL are stored together, and both are
        // compared on later calls.
        val data = Pair(Date().time, imgUrl)
        StorageCacheManager.putObject(watchDateAndImgUrlKey, data)
        cachedWatchDateAndImgUrl = data
    }

    /**
     * This runs only if the helper has been added as an observer of some lifecycle.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun clear() {
        // clear() disposes the pending subscriptions but leaves the composite usable.
        disposable.clear()
    }

    enum class WatchType {
        CLOSE,
        SHOW_DAY_ONCE,
        SHOW_EVERY_TIME,
        SHOW_UNTIL_IMAGE_URL_CHANGE
    }

    enum class Identity {
        ALL_USER,
        PRO_USER,
        FREE_USER,
        UNKNOWN
    }

    companion object {
        /**
         * Every access queries remote config again, and nothing is cached.
         */
        val identity: Identity
            get() {
                val id = FirebaseRemoteConfig.getInstance().getLong("notificationV2identity")
                return when (id) {
                    0L -> Identity.ALL_USER
                    1L -> Identity.PRO_USER
                    2L -> Identity.FREE_USER
                    else -> Identity.UNKNOWN
                }

            }
        val watchType: WatchType
            get() {
                val id = FirebaseRemoteConfig.getInstance().getLong("notificationV2watchOnce")
                // Any value outside 0 to 3 behaves like CLOSE.
                return when (id) {
                    0L -> WatchType.CLOSE
                    1L -> WatchType.SHOW_DAY_ONCE
                    2L -> WatchType.SHOW_EVERY_TIME
                    3L -> WatchType.SHOW_UNTIL_IMAGE_URL_CHANGE
                    else -> WatchType.CLOSE
                }

            }
        val imgUrl: String
            get() {
                val id = FirebaseRemoteConfig.getInstance().getString("notificationV2Image")
                return id
            }
        val purchaseUrl: String
            get() {
                val id = FirebaseRemoteConfig.getInstance().getString("notificationV2Url")
                return id
            }
        val buttonNameGroup: String
            get() {
                val id = FirebaseRemoteConfig.getInstance().getString("notificationV2buttonName")
                return id
            }
    }
}
