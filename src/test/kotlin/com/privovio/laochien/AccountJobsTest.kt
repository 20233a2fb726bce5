/*
 * Runs account-related app flows against StandInServer with AppScreens' helpers. The launch tests
 * write a remote-config JSON to a temp file and point the "remoteconfig.file" system property at
 * it before starting LaunchActivity. The other tests sign in through UserService and start
 * MainActivity. They then tap views, find dialogs by their text and wait for started activities.
 * tearDown clears the property and AppScreens' state so one test's config, screens and sign-in do
 * not reach the next.
 */
package com.privovio.laochien

import android.content.Intent
import android.liqi.com.library.cmoney.client.service.UserService
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.privovio.laochien.AppScreens.child
import com.privovio.laochien.AppScreens.opened
import com.privovio.laochien.AppScreens.positiveButton
import com.privovio.laochien.view.LaunchActivity
import com.privovio.laochien.view.MainFragment
import com.privovio.laochien.view.billing.SubscriptionBillingFragment
import com.privovio.laochien.view.choose_stacks.ChooseStockMainFragment
import com.privovio.laochien.view.custom.BottomBar
import com.privovio.laochien.view.login_notify.LoginNotifyFragment
import com.privovio.laochien.view.more.MoreCommonFragment
import com.privovio.laochien.view.more.MoreMainFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.StandInServer
import java.io.File

/** Account jobs: the launch screen's remote-config gate, log out and forced re-login, the trial dialogs and the leave-a-message notice. */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {

    @After
    fun tearDown() {
        // Later tests must not launch with this test's config file.
        System.clearProperty("remoteconfig.file")
        AppScreens.tearDown()
    }

    /** Publishes a remote config with the given status and code version, then launches the app as the launcher does. */
    private fun launchWith(status: String, minimumCodeVersion: Int, announcement: String): LaunchActivity {
        // Each call makes a new file; deleteOnExit removes it only when the JVM exits.
        val config = File.createTempFile("remote_config", ".json").apply { deleteOnExit() }
        // status and announcement are placed in the JSON without escaping, so they must not
        // contain quotes or backslashes.
        config.writeText("""{"appStatus": "$status", "minimumCodeVersion": $minimumCodeVersion,
            "serverUrl": "https://www.api-host.example", "statusAnnouncement": "$announcement"}""")
        System.setProperty("remoteconfig.file", config.path)
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClass(RuntimeEnvironment.getApplication(), LaunchActivity::class.java)
        return AppScreens.start(LaunchActivity::class.java, intent)
    }

    @Test
    fun maintenanceStopsAtItsNoticeAndClosesTheApp() {
        // The dialog is found by the announcement text, so the maintenance notice shows the
        // config's statusAnnouncement.
        val launch = launchWith("APP_IS_IN_MAINTAIN", 88, "系統維護至 14:00")
        val dialog = AppScreens.dialog("系統維護至 14:00")
        dialog.positiveButton().performClick()
        AppScreens.settle(100)
        // Confirming the notice finishes LaunchActivity without starting any other screen.
        assertTrue(launch.isFinishing)
        assertNull(shadowOf(launch).nextStartedActivity)
    }

    @Test
    fun anOldVersionIsSentToTheStore() {
        // The status allows use, but minimumCodeVersion 89 makes the app ask for an update. With
        // an empty announcement, the dialog text must come from the app itself.
        val launch = launchWith("APP_CAN_USE", 89, "")
        val dialog = AppScreens.dialog("有新版本，請前往更新")
        assertEquals("前往商店", dialog.positiveButton().text.toString())
        dialog.positiveButton().performClick()
        AppScreens.settle(100)
        // The positive button must start an ACTION_VIEW intent for the app's store page, then
        // finish the launch screen.
        val store = shadowOf(launch).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "https://play.google.com/store/apps/details?id=com.privovio.laochien",
            store.action to store.dataString)
        assertTrue(launch.isFinishing)
    }

    @Test
    fun logOutFromMoreReturnsToTheLaunchScreen() {
        AppScreens.signIn()
        val main = AppScreens.startMain()
        // Index 4 of the bottom bar is the More tab.
        main.requireView().findViewById<BottomBar>(R.id.bottomBar).currentItem = 4
        var more: MoreCommonFragment? = null
        // The condition stores the fragment as it checks, so the loop leaves the found fragment in
        // more. A MoreCommonFragment without a view does not count yet.
        AppScreens.waitUntil("the More tab") { more = main.child<MoreMainFragment>()?.child<MoreCommonFragment>()?.takeIf { it.view != null }; more != null }
        more!!.requireView().findViewById<TextView>(R.id.btn_log_out).performClick()

        // Logging out must start LaunchActivity, clear the signed-in GUID and finish the main
        // screen's activity.
        AppScreens.started(LaunchActivity::class.java)
        assertNull(UserService.instance.guid)
        assertTrue(main.requireActivity().isFinishing)
    }

    @Test
    fun aRefusedTokenAsksToSignInAgain() {
        AppScreens.signIn()
        val main = AppScreens.startMain()
        // The member signed in elsewhere: the server no longer knows this token.
        StandInServer.store.tokens.clear()
        // Tapping the notice icon makes a request with the cleared token. The server's refusal
        // must lead to the re-sign-in dialog.
        main.child<ChooseStockMainFragment>()!!.requireView().findViewById<ImageView>(R.id.iv_notice).performClick()

        val dialog = AppScreens.dialog("登入驗證失敗，請重新登入")
        dialog.positiveButton().performClick()
        AppScreens.started(LaunchActivity::class.java)
        assertNull(UserService.instance.guid)
    }

    @Test
    fun aNewMemberIsWelcomedToTheTrial() {
        AppScreens.signIn()
        AppScreens.startMain()
        AppScreens.dialog("新用戶享有七天試用版體驗")
        // Starting the main screen as a new member must record a trial start on the server.
        assertTrue(StandInServer.store.member(AppScreens.GUID)!!.trialStart > 0)
    }

    @Test
    fun anEndedTrialOffersTheSubscriptionPage() {
        StandInServer.start()
        val member = StandInServer.store.member(AppScreens.GUID)!!
        val trialStart = member.trialStart
        // 8 × 24 × 3600 × 1000 = 691,200,000 ms, so the trial is set to have started eight days
        // ago. The first three factors are Int and the final 1000L makes the product Long.
        member.trialStart = System.currentTimeMillis() - 8 * 24 * 3600 * 1000L
        // The member object belongs to the shared store, so finally restores its trialStart even
        // when an assert fails.
        try {
            AppScreens.signIn()
            val main = AppScreens.startMain()
            val dialog = AppScreens.dialog("免費體驗時間已結束")
            assertEquals("前往升級", dialog.positiveButton().text.toString())
            dialog.positiveButton().performClick()
            // opened waits until SubscriptionBillingFragment has a view in MainFragment's parent
            // fragment manager.
            main.opened<SubscriptionBillingFragment>()
        } finally {
            member.trialStart = trialStart
        }
    }

    @Test
    fun leaveAMessageNoticeSendsTheMessageButTheSerialIsRefused() {
        AppScreens.signIn()
        val main = AppScreens.startMain()
        // Shown as MainFragment shows it once the announcement and the tutorial are done.
        LoginNotifyFragment.newInstance().show(main.childFragmentManager, "LoginNotify")
        AppScreens.settle(300)
        val notice = main.childFragmentManager.findFragmentByTag("LoginNotify") as LoginNotifyFragment
        val view = notice.requireView()

        // Confirming with the field still empty only shows a reminder dialog.
        view.findViewById<TextView>(R.id.btn_confirm).performClick()
        AppScreens.dialog("要寫下留言才可以獲得免費權限喔！")
        // Articles are counted after the reminder, so the check below sees only what the second
        // confirm sends.
        val before = StandInServer.store.articles.size

        view.findViewById<EditText>(R.id.editText).setText("謝謝老師的分享")
        view.findViewById<TextView>(R.id.btn_confirm).performClick()
        // The message is posted, but the serial activation is refused and reported by a toast.
        AppScreens.waitUntil("the serial's answer") { ShadowToast.getTextOfLatestToast() == "序號開通失敗" }
        // single requires exactly one new article, and its content must be the typed message.
        assertEquals("謝謝老師的分享", StandInServer.store.articles.drop(before).single().content)
        // After the refusal the notice stays open.
        assertFalse(notice.isRemoving)
    }
}
