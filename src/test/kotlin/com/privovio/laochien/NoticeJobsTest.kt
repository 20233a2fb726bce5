/*
 * Opens the notice bell, the group stocks forum, the promo announcement with its follow-up
 * tutorial, and push messages, and checks which screen, article or notification each one leads to.
 * The two list tests share openFirst, which waits for the first row, taps it and reads back the
 * Article the reply screen received. The promo test changes defaults in the shared
 * FirebaseRemoteConfig instance, so tearDown sets its two display keys back to 0. The push test
 * emits into App.redirectURLSubject and emits once more before it ends.
 */
package com.privovio.laochien

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.liqi.com.library.cmoney.client.model.Article
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.privovio.laochien.AppScreens.child
import com.privovio.laochien.AppScreens.opened
import com.privovio.laochien.service.LaoChienBaseMessagingService
import com.privovio.laochien.utils.FirebaseTokenStoreImpl
import com.privovio.laochien.view.LaunchActivity
import com.privovio.laochien.view.MainFragment
import com.privovio.laochien.view.WebViewFragment
import com.privovio.laochien.view.choose_stacks.ChooseStockMainFragment
import com.privovio.laochien.view.custom.BottomBar
import com.privovio.laochien.view.forum.GroupStocksForumFragment
import com.privovio.laochien.view.forum.reply.ReplyArticleFragment
import com.privovio.laochien.view.group_stocks.GroupStockMainFragment
import com.privovio.laochien.view.notice.NoticeFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.StandInServer

/** Notices reaching the member: the notice bell, the group stocks forum, the promo announcement and tutorial, and push messages. */
@RunWith(RobolectricTestRunner::class)
class NoticeJobsTest {

    @After
    fun tearDown() {
        // Only these two keys are reset; the URL and button-name defaults set by the promo test
        // stay in the shared instance.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf("notificationV2watchOnce" to 0, "newUserGuidStatus" to 0))
        AppScreens.tearDown()
    }

    /** Taps the first row of the list once it has rows, and gives the article the reply screen opened with. */
    private fun openFirst(main: MainFragment, list: RecyclerView): Long {
        // findViewHolderForAdapterPosition(0) is null until row 0 is laid out, so the method polls
        // for it before clicking.
        AppScreens.waitUntil("the list's rows") { list.findViewHolderForAdapterPosition(0) != null }
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val reply = main.opened<ReplyArticleFragment>()
        // getParcelable(String) is deprecated from API 33, hence the suppression. The id is
        // converted with toLong so it compares to the Long ids the tests expect.
        @Suppress("DEPRECATION")
        return reply.requireArguments().getParcelable<Article>("BundleKey:Article")!!.id.toLong()
    }

    @Test
    fun noticeBellListsTheClubsArticlesAndOpensOne() {
        AppScreens.signIn()
        val main = AppScreens.startMain()
        main.child<ChooseStockMainFragment>()!!.requireView().findViewById<ImageView>(R.id.iv_notice).performClick()
        val notices = main.opened<NoticeFragment>()
        // The fan club's newest post: 100004 in store.json, or one that an earlier test posted to the club.
        val newest = StandInServer.store.articles.filter { it.channel == 3896602L && it.replyTo == null && !it.deleted }.maxOf { it.id }
        // The first row must be the newest undeleted top-level post of channel 3896602, so the
        // bell must list newest first. maxOf throws if the store has no such post.
        assertEquals(newest, openFirst(main, notices.requireView().findViewById(R.id.recyclerView_article)))
    }

    @Test
    fun groupStocksForumOpensAnArticleOfTheGroupsStocks() {
        AppScreens.signIn()
        val main = AppScreens.startMain()
        // Bottom bar item 1 is the group tab. The wait reassigns chat on every poll, so it ends
        // holding the button that was found shown.
        main.requireView().findViewById<BottomBar>(R.id.bottomBar).currentItem = 1
        var chat: View? = null
        AppScreens.waitUntil("the group tab") { chat = main.child<GroupStockMainFragment>()?.view?.findViewById(R.id.btn_chat); chat?.isShown == true }
        // After the button shows, a further 1 000 passes before the click.
        AppScreens.settle(1_000)
        chat!!.performClick()
        val forum = main.opened<GroupStocksForumFragment>()
        // The forum's first row must be article 100002 from the store.
        assertEquals(100002L, openFirst(main, forum.requireView().findViewById(R.id.article_recycler_view)))
    }

    @Test
    fun promoAnnouncementThenExtraTutorialOpenTheirPages() {
        // The defaults are set before sign-in, so the main screen reads them when it starts. With
        // notificationV2watchOnce at 2 and newUserGuidStatus at 1, this test sees both dialogs;
        // tearDown puts both back to 0.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf("notificationV2identity" to 0, "notificationV2watchOnce" to 2,
            "notificationV2Url" to "https://www.stockapp.example/promo", "notificationV2buttonName" to "再看看,立即搶購",
            "newUserGuidStatus" to 1, "newUserGuidUrl" to "https://www.stockapp.example/guide", "newUserGuidButtonRight" to "看教學"))
        AppScreens.signIn()
        val main = AppScreens.startMain()
        // A dialog counts as shown once the DialogFragment with [tag] in the main fragment's child
        // manager has a view.
        fun dialog(tag: String): View {
            AppScreens.waitUntil(tag) { (main.childFragmentManager.findFragmentByTag(tag) as? DialogFragment)?.view != null }
            return (main.childFragmentManager.findFragmentByTag(tag) as DialogFragment).requireView()
        }
        val announcement = dialog("announcement")
        // The label clicked is part of the configured notificationV2buttonName.
        AppScreens.click(announcement, "立即搶購")
        val promo = main.opened<WebViewFragment>()
        // The promo address is not opened directly. It arrives percent-encoded as the redirect
        // parameter at the end of the page's url.
        assertTrue(promo.requireArguments().getString("url")!!.endsWith("&redirect=https%3A%2F%2Fwww.stockapp.example%2Fpromo"))

        promo.requireView().findViewById<View>(R.id.button_close).performClick()
        // The extra tutorial dialog is looked for only after the promo page closes, and its button
        // label equals newUserGuidButtonRight.
        AppScreens.click(dialog("ExtraTutorial"), "看教學")
        // Unlike the promo, the guide page's url must equal newUserGuidUrl exactly, and the page
        // is searched for among the parent fragment manager's fragments.
        AppScreens.waitUntil("the guide page") {
            main.parentFragmentManager.fragments.filterIsInstance<WebViewFragment>()
                .any { it.view != null && it.requireArguments().getString("url") == "https://www.stockapp.example/guide" }
        }
    }

    @Test
    fun pushMessageInTheBackgroundPostsANotificationThatOpensTheLaunchScreen() {
        StandInServer.start()
        // The app is in the background (as after an earlier test's screens were closed).
        App.isAppInForeground.onNext(false)
        val app = RuntimeEnvironment.getApplication()
        // commonTargetType 4 with a webUrl in commonParameter is the web-link push. setClass
        // points the intent at the messaging service.
        val push = Intent("com.google.firebase.MESSAGING_EVENT").setClass(app, LaoChienBaseMessagingService::class.java)
            .putExtra("title", "盤後快訊").putExtra("message", "台積電法說會重點整理")
            .putExtra("commonTargetType", "4").putExtra("commonParameter", "{\"webUrl\": \"https://www.stockapp.example/news/1\"}")
        Robolectric.buildService(LaoChienBaseMessagingService::class.java, push).create().startCommand(0, 1)

        // single() fails unless exactly one notification was posted.
        val posted = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications.single()
        assertEquals("盤後快訊" to "台積電法說會重點整理", shadowOf(posted).contentTitle.toString() to shadowOf(posted).contentText.toString())
        // The tap intent is the last intent the notification's PendingIntent saved, and it must
        // start LaunchActivity.
        val tap = shadowOf(posted.contentIntent).savedIntents.last()
        assertEquals(LaunchActivity::class.java.name, tap.component!!.className)

        val handedOn = mutableListOf<String>()
        // Collects every value the subject emits while the launcher handles the tap. The wait
        // passes once the pushed webUrl is among them.
        val watch = App.redirectURLSubject.subscribe { handedOn += it }
        AppScreens.start(LaunchActivity::class.java, tap)
        AppScreens.waitUntil("the pushed link handed on") { "https://www.stockapp.example/news/1" in handedOn }
        // The subscription is disposed first, then one more value is emitted so the news link is
        // not the subject's last emission.
        watch.dispose()
        App.redirectURLSubject.onNext("")
    }

    @Test
    fun newPushTokenIsStored() {
        StandInServer.start()
        val service = Robolectric.buildService(LaoChienBaseMessagingService::class.java).create().get()
        // A token handed to the service can be read back at once through a new
        // FirebaseTokenStoreImpl on the same context.
        service.onNewToken("push-token-7788")
        assertEquals("push-token-7788", FirebaseTokenStoreImpl(service).read())
    }
}
