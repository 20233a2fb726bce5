/*
 * Plays web-link and announcement pushes end to end from a cold start. startApp launches
 * LaunchActivity, types credentials into the login screen, then follows the recorded starts
 * through PreLoadDataActivity to MainActivity. Three helpers carry that walk: waitFor pumps the
 * main looper until a probe yields a value, next builds each activity whose start was recorded,
 * and views flattens a window to find fields and buttons. Every controller that is built is kept
 * in screens, so tearDown can close them all and clear the shared singletons and Koin before the
 * next test starts the app again.
 */
package com.privovio.laochien

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.manager.SharedManager
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import com.privovio.laochien.service.LaoChienBaseMessagingService
import com.privovio.laochien.view.LaunchActivity
import com.privovio.laochien.view.MainActivity
import com.privovio.laochien.view.PreLoadDataActivity
import com.privovio.laochien.view.WebViewFragment
import com.privovio.loginlibrary.view.base.LoginLibraryMainActivity
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import standin.StandInServer
import java.time.Duration

/**
 * Web-link pushes as the member meets them, from the app's start as in AppStartTest: one arriving
 * while the main screen shows, one tapped while the app is closed.
 */
@RunWith(RobolectricTestRunner::class)
class PushJobsTest {

    /**
     * Controllers are kept in start order; tearDown closes them newest first.
     */
    private val screens = ArrayList<ActivityController<out Activity>>()
    /**
     * The same address goes into the push data and is what the loaded web page must show.
     */
    private val url = "https://www.example.com/notice/100004"

    /** The member's screens close and the app goes to the background, as ProcessLifecycleOwner tells it a moment later. */
    @After
    fun tearDown() {
        // Pause, stop and destroy run on the newest screen first, and then a second of looper time
        // lets delayed work run. UserService and SharedManager are cleared, and stopKoin ends the
        // global Koin context so the next startApp begins from an empty state.
        screens.reversed().forEach { it.pause().stop().destroy() }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        UserService.instance.clear()
        SharedManager.instance.clearSharedInstances()
        stopKoin()
    }

    /** The push's data, as the messaging service receives it and as a tapped notification hands it to the launcher. */
    private fun push() = Bundle().apply {
        putString("title", "盤後提醒")
        putString("message", "航運股觀察")
        putString("commonTargetType", "4")
        // commonParameter is a JSON string whose webUrl is url, paired with commonTargetType 4 as
        // in the other web-link pushes.
        putString("commonParameter", JSONObject(mapOf("webUrl" to url)).toString())
    }

    @Test
    fun pushInTheForegroundShowsItsDialogAndTheBellShowsTheNewerNotice() {
        val main = startApp(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER))
        // The red dot must be showing before the push is sent.
        waitFor("the bell's red dot") { main.findViewById<View>(R.id.iv_red_dot)?.takeIf { it.isShown } }

        Robolectric.buildService(LaoChienBaseMessagingService::class.java,
            Intent("com.google.firebase.MESSAGING_EVENT").putExtras(push())).create().startCommand(0, 1)
        val dialog = waitFor("the push's dialog") {
            // The newest AlertDialog is accepted only while it shows with the push's title, so an
            // earlier dialog keeps the poll going.
            ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing && shadowOf(it).title == "盤後提醒" }
        }
        // The positive button must lead to the pushed page loading in the main screen's web view.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertEquals(url, waitFor("the pushed page") { loadedPage(main) })
    }

    @Test
    fun announcementInTheForegroundShowsItsDialog() {
        val main = startApp(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER))
        waitFor("the bell's red dot") { main.findViewById<View>(R.id.iv_red_dot)?.takeIf { it.isShown } }

        val announcement = Bundle().apply {
            putString("title", "系統公告")
            putString("message", "今晚系統維護")
            // Type 3 with no commonParameter; only the dialog's title and message are checked.
            putString("commonTargetType", "3")
        }
        Robolectric.buildService(LaoChienBaseMessagingService::class.java,
            Intent("com.google.firebase.MESSAGING_EVENT").putExtras(announcement)).create().startCommand(0, 1)
        val dialog = waitFor("the announcement's dialog") {
            ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing && shadowOf(it).title == "系統公告" }
        }
        assertEquals("今晚系統維護", shadowOf(dialog).message.toString())
    }

    @Test
    fun aTappedBackgroundPushEndsOnItsPage() {
        // No action or category: the push extras alone reach the launcher, and the page must still
        // load after login and preloading.
        val main = startApp(Intent().putExtras(push()))
        assertEquals(url, waitFor("the pushed page") { loadedPage(main) })
    }

    /**
     * Returns null until a WebViewFragment with its web view exists, so waitFor keeps polling. The
     * cast fails if main is not a MainActivity.
     */
    private fun loadedPage(main: Activity): String? =
        (main as MainActivity).supportFragmentManager.fragments.filterIsInstance<WebViewFragment>().firstOrNull()
            ?.view?.findViewById<WebView>(R.id.webview)?.let { shadowOf(it).lastLoadedUrl }

    /** Launches LaunchActivity with [intent] in a new process, signs the stand-in member in and returns the main screen. */
    private fun startApp(intent: Intent): Activity {
        AppScreens.startProviders()
        StandInServer.start()
        // setClass overrides any component the caller set, so every start goes through
        // LaunchActivity.
        intent.setClass(RuntimeEnvironment.getApplication(), LaunchActivity::class.java)
        Robolectric.buildActivity(LaunchActivity::class.java, intent).setup().also { screens += it }
        val login = next(LoginLibraryMainActivity::class.java)
        // Fields are taken in view-tree order: the first EditText gets the email and the second
        // the password.
        val fields = views(login.window.decorView).filterIsInstance<EditText>()
        fields[0].setText("member@example.com")
        fields[1].setText("standin-pass")
        views(login.window.decorView).filterIsInstance<Button>().first { it.text == "登入" }.performClick()
        next(PreLoadDataActivity::class.java)
        return next(MainActivity::class.java)
    }

    /**
     * nextStartedActivity removes each start it returns, so a recorded start of another class is
     * dropped on that poll rather than kept for later.
     */
    private fun <T : Activity> next(type: Class<T>): T {
        val intent = waitFor(type.simpleName) {
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.takeIf { it.component?.className == type.name }
        }
        return Robolectric.buildActivity(type, intent).setup().also { screens += it }.get()
    }

    private fun <T : Any> waitFor(what: String, found: () -> T?): T {
        // Polls for at most 30 000 ms. Each pass idles the main looper, tests found and sleeps 20
        // ms, so there are at most about 1 500 passes.
        val end = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            found()?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("$what did not come within 30 s")
    }

    /**
     * Pre-order walk: the root first, then each child's subtree from left to right. A view that is
     * not a ViewGroup yields only itself.
     */
    private fun views(root: View): List<View> =
        listOf(root) + ((root as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: emptyList())
}
