package com.privovio.laochien

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.ContentProvider
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.liqi.com.library.cmoney.client.model.LoginState
import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.cmoney.client.service.requests.LoginType
import android.liqi.com.library.manager.SharedManager
import android.liqi.com.library.utility.StorageCacheManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.privovio.laochien.service.LaoChienStockManger
import com.privovio.laochien.utils.ConditionFilterHelper
import com.privovio.laochien.view.MainActivity
import com.privovio.laochien.view.MainFragment
import com.privovio.laochien.view.custom.BottomBar
import org.junit.Assert.assertEquals
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import standin.StandInServer

/**
 * The steps the job tests share: the stand-in member signs in as the sign-in screen does, MainActivity
 * starts as PreLoadDataActivity starts it, and screens, dialogs and started activities are waited for.
 */
object AppScreens {

    const val GUID = "5d1c0c6e-standin-0001"

    private val screens = ArrayList<ActivityController<out Activity>>()

    fun signIn() {
        StandInServer.start()
        var state: LoginState? = null
        UserService.instance.login(LoginType.NormalLogin("member@example.com", "standin-pass")).take(1).subscribe { state = it.get() }
        waitUntil("sign in") { state != null }
        assertEquals(LoginState.SUCCESS, state)
        StorageCacheManager.configureCache(RuntimeEnvironment.getApplication(), GUID)
    }

    /** Loads the market data as the preload screen does, then starts MainActivity and waits for its bottom bar. */
    fun startMain(): MainFragment {
        // What the launch screen's remote-config fetch leaves for the marquee banner.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf("marqueeContent" to "{\"text\":\"\",\"link\":\"\"}"))
        ConditionFilterHelper.instance.initSetting()
        var loaded: Boolean? = null
        LaoChienStockManger.instance.loadInitData().take(1).subscribe { loaded = it }
        waitUntil("market data") { loaded != null }
        val activity = start(MainActivity::class.java, Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java))
        waitUntil("the bottom bar") { activity.findViewById<BottomBar>(R.id.bottomBar)?.childCount == 5 }
        settle(500)
        return activity.supportFragmentManager.fragments.filterIsInstance<MainFragment>().first()
    }

    /** Creates the content providers the manifest declares, as Android does when the app's process starts (Robolectric does not). */
    fun startProviders() {
        val app = RuntimeEnvironment.getApplication()
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS or PackageManager.GET_META_DATA)
            .providers.orEmpty().forEach {
                @Suppress("UNCHECKED_CAST")
                Robolectric.buildContentProvider(Class.forName(it.name) as Class<ContentProvider>).create(it)
            }
    }

    fun <T : Activity> start(type: Class<T>, intent: Intent): T =
        Robolectric.buildActivity(type, intent).setup().also { screens += it }.get()

    /** Ends the screens, then the app's shared services and Koin, which outlive a test in this JVM. */
    fun tearDown() {
        screens.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        screens.clear()
        stopKoin()
        UserService.instance.clear()
        SharedManager.instance.clearSharedInstances()
    }

    fun waitUntil(what: String, timeoutMillis: Long = 20_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    fun settle(millis: Long) {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** The next activity the app starts whose class is [type]; others started before it are passed over. */
    fun started(type: Class<*>): Intent {
        var found: Intent? = null
        waitUntil(type.simpleName) {
            found = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.takeIf { it.component?.className == type.name }
            found != null
        }
        return found!!
    }

    /** The showing dialog whose texts contain [text]. */
    fun dialog(text: String): Dialog {
        var found: Dialog? = null
        waitUntil("a dialog with $text") {
            found = ShadowDialog.getShownDialogs()
                .lastOrNull { it.isShowing && texts(it.window!!.decorView).any { t -> text in t } }
            found != null
        }
        return found!!
    }

    /** The dialog's right-hand button, on the platform's or AppCompat's alert dialog. */
    fun Dialog.positiveButton(): Button = (this as? AlertDialog)?.getButton(DialogInterface.BUTTON_POSITIVE)
        ?: (this as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE)

    inline fun <reified T : Fragment> Fragment.child(): T? = childFragmentManager.fragments.filterIsInstance<T>().firstOrNull()

    /** The fragment of type [T] shown above the tabs, in MainFragment's container. */
    inline fun <reified T : Fragment> MainFragment.opened(): T {
        var found: T? = null
        waitUntil(T::class.java.simpleName) { found = parentFragmentManager.fragments.filterIsInstance<T>().firstOrNull { it.view != null }; found != null }
        return found!!
    }

    fun texts(root: View): List<String> = views(root).filter { it is TextView && it.isShown }.map { (it as TextView).text.toString() }

    fun views(root: View): List<View> =
        listOf(root) + ((root as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: emptyList())

    fun click(root: View, text: String) {
        views(root).first { it is TextView && it.isShown && it.text.toString() == text }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }
}
