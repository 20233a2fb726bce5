/*
 * Drives community screens in Robolectric. One test logs a member in through UserService against
 * StandInServer, hosts VIPFragment in a bare FragmentActivity and follows a post into
 * PostDetailActivity to send a reply. The other hosts CommunityMainFragment directly with a
 * CommunityUseParam and checks its tabs and the preferences it writes. Asynchronous work is
 * awaited with waitFor, which idles the main looper between polls, and tearDown resets the shared
 * singletons the tests touch so later tests do not inherit them.
 */
package com.privovio.community

import android.app.Application
import android.liqi.com.library.cmoney.client.model.LoginState
import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.cmoney.client.service.requests.LoginType
import android.liqi.com.library.manager.SharedManager
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.privovio.community.di.COMMUNITY_SHARED_PREFERENCES_NAME
import com.privovio.community.di.CommunityHelper
import com.privovio.community.page.forum.ForumFragment
import com.privovio.community.page.main.CommunityMainFragment
import com.privovio.community.page.writing.WritingFragment
import com.privovio.community.style.main.CommunityMainStyle
import com.privovio.community.utils.CommunitySharedPreferences
import com.privovio.community.variable.CommunityUseParam
import com.privovio.community.variable.forum.post.head.Author
import com.privovio.community.page.postdetail.PostDetailActivity
import com.privovio.laochien.App
import com.privovio.laochien.view.vip.VIPFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CommunityMainFragmentTest {

    @After
    fun tearDown() {
        // Runs before UserService is cleared, while its guid still names the logged-in member.
        // Setting paidUntil to 0 undoes the paid period given to that stored member in the VIP
        // test.
        UserService.instance.guid?.let { StandInServer.store.member(it)?.paidUntil = 0 }
        UserService.instance.clear()
        SharedManager.instance.clearSharedInstances()
        stopKoin()
    }

    /**
     * Polls for up to 15 seconds. Each round idles the main looper so posted UI work runs, then
     * returns the first non-null value found or sleeps 20 ms. On timeout it throws AssertionError,
     * so a missing view fails the test instead of hanging it.
     */
    private fun <T : Any> waitFor(found: () -> T?): T {
        val end = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            found()?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("not shown in time")
    }

    /** The laid-out row of the list whose text view [id] shows [text]. */
    private fun RecyclerView?.row(id: Int, text: String): View? = this?.let { list ->
        (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { it.findViewById<TextView>(id)?.text?.toString() == text }
    }

    /** The list scrolled to its end, then the row as [row] finds it. */
    private fun RecyclerView.lastRow(id: Int, text: String): View? {
        // With no adapter this scrolls to position 0. Scrolling lays out the last rows, so row,
        // which only searches attached children, can find the newest reply.
        scrollToPosition((adapter?.itemCount ?: 1) - 1)
        return row(id, text)
    }

    @Test
    @Config(application = App::class)
    fun vipCommunityShowsAPaidMemberThePostsAPostsRepliesAndTheReplySent() {
        StandInServer.start()
        // Gives the stored member a paidUntil one day (86,400,000 ms) ahead before logging in.
        StandInServer.store.member("5d1c0c6e-standin-0001")!!.paidUntil = System.currentTimeMillis() + 86_400_000
        var state: LoginState? = null
        // take(1) keeps only the first login emission, and waitFor blocks until that emission has
        // set state.
        UserService.instance.login(LoginType.NormalLogin("member@example.com", "standin-pass")).take(1).subscribe { state = it.get() }
        waitFor { state }
        val controller = Robolectric.buildActivity(FragmentActivity::class.java)
        // A Material theme is set before setup because Material widgets such as TabLayout require
        // one to inflate.
        controller.get().setTheme(com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar)
        val activity = controller.setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, VIPFragment.newInstance()).commitNow()

        // This is a lambda rather than a value because the list view may not exist until the
        // fragment has loaded.
        val forum = { activity.findViewById<RecyclerView>(R.id.forum_post_recyclerView) }
        waitFor { forum().row(R.id.post_content_textView, "航運股今天爆量，大家怎麼看？") }
        // Clicking the announcement row starts an activity, whose intent is then taken from the
        // activity's shadow.
        waitFor { forum().row(R.id.post_content_textView, "社群公告：明早盤前直播。") }!!.performClick()

        // Robolectric does not launch started activities itself, so the detail activity is built
        // from the captured intent.
        val detail = Robolectric.buildActivity(PostDetailActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        val replies = detail.findViewById<RecyclerView>(R.id.post_detail_recyclerView)
        waitFor { replies.lastRow(R.id.reply_content_textView, "準時收看！") }

        detail.findViewById<EditText>(R.id.reply_editText).setText("明早見")
        detail.findViewById<View>(R.id.reply_send_imageView).performClick()
        waitFor { replies.lastRow(R.id.reply_content_textView, "明早見") }
        // The sent reply must also reach the server store, saved with replyTo 100008 and the typed
        // text.
        assertTrue(StandInServer.store.articles.any { it.replyTo == 100008L && it.content == "明早見" })
    }

    @Test
    fun mainFragmentOpensItsTabs() {
        val application = RuntimeEnvironment.getApplication()
        // This test starts Koin itself with the application context before CommunityHelper.init.
        startKoin { androidContext(application) }
        CommunityHelper.init(application)
        val controller = Robolectric.buildActivity(FragmentActivity::class.java)
        controller.get().setTheme(com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar)
        val activity = controller.setup().get()
        val param = CommunityUseParam(
            appId = 30,
            guid = "guid",
            authToken = "token",
            author = Author(7L, null, "Tester"),
            communityId = 123L,
            providerAuthority = "com.privovio.laochien.fileprovider",
            course = "https://course.example/",
            notesTags = listOf("1", "2"),
            isProUser = true,
            mainStyle = CommunityMainStyle()
        )
        activity.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, CommunityMainFragment.newInstance(param), "main")
            .commitNow()
        // Idling the looper lets the fragment's posted child transactions run before the tabs are
        // read.
        shadowOf(Looper.getMainLooper()).idle()

        val main = activity.supportFragmentManager.findFragmentByTag("main")!!
        val tabs = main.requireView().findViewById<TabLayout>(R.id.community_main_tabLayout)!!
        assertEquals(
            listOf("討論", "相片", "文章", "影音", "直播", "學院"),
            (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() }
        )
        assertTrue(main.childFragmentManager.fragments.any { it is ForumFragment })

        // Index 2 is the third tab, and selecting it is expected to add a WritingFragment to the
        // child fragments.
        tabs.getTabAt(2)!!.select()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(main.childFragmentManager.fragments.any { it is WritingFragment })

        // The preferences are fetched from Koin by name and are expected to hold communityId,
        // notesTags and isProUser from the param.
        val preferences = GlobalContext.get().get<CommunitySharedPreferences>(COMMUNITY_SHARED_PREFERENCES_NAME)
        assertEquals(123L, preferences.communityChannelId)
        assertEquals(listOf("1", "2"), preferences.notesTags)
        assertTrue(preferences.isProUser)
    }
}
