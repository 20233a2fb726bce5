/*
 * Runs the whole start from launcher to main screen and prints each screen reached to the test
 * output. StandInServer and the manifest's providers start first, then LaunchActivity. next takes
 * each following activity from the application's started-activity queue and builds it with setup.
 * waitFor polls until a value appears, settle idles for a fixed time, and show prints visible
 * fragments, texts and any showing dialog. Each built controller is kept in screens so tearDown
 * can end it.
 */
package com.privovio.laochien

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.manager.SharedManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.privovio.laochien.view.LaunchActivity
import com.privovio.laochien.view.MainActivity
import com.privovio.laochien.view.MainFragment
import com.privovio.laochien.view.PreLoadDataActivity
import com.privovio.laochien.view.custom.BottomBar
import com.privovio.laochien.view.more.MoreMainFragment
import com.privovio.laochien.view.vip.VIPFragment
import com.google.android.material.tabs.TabLayout
import com.privovio.loginlibrary.view.base.LoginLibraryMainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.StandInServer
import java.time.Duration

/**
 * Starts the app as the launcher does, against the stand-in server: launch screen and remote-config
 * gate, the sign-in screen (typing the stand-in member's account and password), the preload screen,
 * then the main screen with its bottom bar. The manifest's providers start first, as in the app's process.
 * Each screen reached is printed.
 */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    /**
     * Holds every controller built here, in the order built, for tearDown.
     */
    private val screens = ArrayList<ActivityController<out Activity>>()

    /** Ends the screens and the app's shared services and Koin, which outlive a test in this JVM. */
    @After
    fun tearDown() {
        // Reverse order ends the newest screen first.
        screens.reversed().forEach { it.pause().stop().destroy() }
        // ProcessLifecycleOwner tells the app it is in the background a moment after its last screen stops.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        UserService.instance.clear()
        SharedManager.instance.clearSharedInstances()
        // Koin is stopped after the shared services are cleared.
        stopKoin()
    }

    @Test
    fun startsThroughSignInIntoTheMainScreen() {
        StandInServer.start()
        AppScreens.startProviders()
        val launcherIntent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClass(RuntimeEnvironment.getApplication(), LaunchActivity::class.java)
        val launch = Robolectric.buildActivity(LaunchActivity::class.java, launcherIntent).setup().also { screens += it }.get()
        // No application class is set in @Config here, so this checks that Robolectric created the
        // manifest's App.
        assertTrue(RuntimeEnvironment.getApplication() is App)
        show(launch)

        val login = next(LoginLibraryMainActivity::class.java)
        // The fields are taken by their order in the view tree: first the account, then the
        // password.
        val fields = views(login.window.decorView).filterIsInstance<EditText>()
        fields[0].setText("member@example.com")
        fields[1].setText("standin-pass")
        show(login)
        // The sign-in button is found by its text, not by an id.
        views(login.window.decorView).filterIsInstance<Button>().first { it.text == "登入" }.performClick()

        val preload = next(PreLoadDataActivity::class.java)
        show(preload)

        val main = next(MainActivity::class.java)
        // waitFor returns the bar only once it has children; settle then gives the tabs time to
        // load.
        val bottomBar = waitFor("the bottom bar") { main.findViewById<BottomBar>(R.id.bottomBar)?.takeIf { it.childCount > 0 } }
        settle(2_000)
        show(main)
        assertEquals(5, bottomBar.childCount)

        // Selecting index 4 must leave MoreMainFragment as the single visible child; single throws
        // if no child, or more than one, is visible.
        bottomBar.currentItem = 4
        settle(500)
        show(main)
        assertEquals(4, bottomBar.currentItem)
        val mainFragment = main.supportFragmentManager.fragments.single { it is MainFragment }
        assertTrue(mainFragment.childFragmentManager.fragments.single { it.isVisible } is MoreMainFragment)

        bottomBar.currentItem = 3
        // Each step of the chain yields null until that fragment, view and tab layout exist, so
        // waitFor keeps polling until the tabs are filled.
        val vip = waitFor("the VIP community's tabs") {
            mainFragment.childFragmentManager.fragments.single { it.isVisible }.takeIf { it is VIPFragment }
                ?.childFragmentManager?.findFragmentByTag("CommunityMainFragment")?.view
                ?.findViewById<TabLayout>(R.id.community_main_tabLayout)?.takeIf { it.tabCount > 0 }
        }
        settle(500)
        show(main)
        // The VIP community must end up with six tabs.
        assertEquals(6, vip.tabCount)
    }

    /** Waits for the activity the app starts next, then creates, starts and resumes it as the system would. */
    private fun <T : Activity> next(type: Class<T>): T {
        // nextStartedActivity removes each intent it returns. Activities started before the wanted
        // one are printed and then dropped.
        val intent = waitFor(type.simpleName) {
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.also {
                println("  -> startActivity(${it.component?.shortClassName})")
            }?.takeIf { it.component?.className == type.name }
        }
        // setup creates, starts and resumes the activity and makes it visible.
        val activity = Robolectric.buildActivity(type, intent).setup().also { screens += it }.get()
        settle(300)
        return activity
    }

    /**
     * Unlike AppScreens.waitUntil, this idles before each check and returns the found value. On
     * timeout it adds the texts of any showing dialog to the error, so an unexpected dialog can be
     * read from the failure.
     */
    private fun <T : Any> waitFor(what: String, timeoutMillis: Long = 30_000, found: () -> T?): T {
        val end = System.currentTimeMillis() + timeoutMillis
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            // The return inside let leaves waitFor itself with the found value.
            found()?.let { return it }
            Thread.sleep(20)
        }
        val dialog = ShadowDialog.getLatestDialog()
        throw AssertionError("$what did not come within $timeoutMillis ms" +
            (dialog?.takeIf { it.isShowing }?.let { "; a dialog shows: " + texts(it.window!!.decorView) } ?: ""))
    }

    /**
     * Always spends the full time, idling every 20 ms, even when nothing is pending.
     */
    private fun settle(millis: Long) {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /**
     * Only prints; it asserts nothing.
     */
    private fun show(activity: Activity) {
        println("== ${activity.javaClass.simpleName}")
        if (activity is FragmentActivity) {
            visibleFragments(activity.supportFragmentManager.fragments, "   ").forEach { println(it) }
        }
        println("   texts: " + texts(activity.window.decorView))
        (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }?.let {
            println("   dialog: " + texts(it.window!!.decorView))
        }
    }

    /**
     * Recurses into child fragment managers; a hidden fragment's children are skipped along with
     * it.
     */
    private fun visibleFragments(fragments: List<Fragment>, indent: String): List<String> =
        fragments.filter { it.isVisible }.flatMap {
            listOf("${indent}fragment ${it.javaClass.simpleName}") +
                visibleFragments(it.childFragmentManager.fragments, "$indent  ")
        }

    /**
     * An empty EditText prints its hint in brackets, for example "[Password]". Blank entries are
     * dropped, and the rest are joined with " | ".
     */
    private fun texts(root: View): String = views(root)
        .filter { it is TextView && it.isShown }
        .map { (it as TextView).text.toString().ifEmpty { (it as? EditText)?.hint?.toString()?.let { hint -> "[$hint]" } ?: "" } }
        .filter { it.isNotBlank() }
        .joinToString(" | ")

    /**
     * Depth-first, root first, then each child's subtree in child order.
     */
    private fun views(root: View): List<View> =
        listOf(root) + ((root as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: emptyList())
}
