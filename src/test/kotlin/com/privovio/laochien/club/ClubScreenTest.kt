/*
 * Opens ClubFragment in a bare AppCompatActivity for a signed-in member and reads what its
 * RecyclerViews show. Replies, back navigation and likes are driven through real clicks. There is
 * no setUp: each test calls signInAndOpen, which starts StandInServer, logs in, waits for the
 * login to emit, and then commits the fragment synchronously. tearDown resets the member's
 * paidUntil in the store, clears the user and shared instances, and stops Koin. That keeps a paid
 * state or a Koin instance from one test out of the next.
 */
package com.privovio.laochien.club

import android.liqi.com.library.cmoney.client.model.LoginState
import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.cmoney.client.service.requests.LoginType
import android.liqi.com.library.manager.SharedManager
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.privovio.laochien.R
import com.privovio.laochien.view.club.ClubFragment
import com.privovio.laochien.view.club.ClubReplyFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.StandInServer

/** The club tab's feed as the app shows it, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class ClubScreenTest {

    @After
    fun tearDown() {
        // Must run before clear(), because it reads the signed-in guid. The ?. skips the reset
        // when the store has no such member.
        StandInServer.store.member(UserService.instance.guid)?.paidUntil = 0
        UserService.instance.clear()
        SharedManager.instance.clearSharedInstances()
        // Koin is stopped so that the next test's screens can start it again from scratch.
        stopKoin()
    }

    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /**
     * Returns null until the row at that position is laid out and bound, which is the condition
     * the waits poll on.
     */
    private fun RecyclerView.content(position: Int) =
        findViewHolderForAdapterPosition(position)?.itemView?.findViewById<TextView>(R.id.tv_content)?.text?.toString()

    private fun signInAndOpen(club: Long): AppCompatActivity {
        StandInServer.start()
        var state: LoginState? = null
        UserService.instance.login(LoginType.NormalLogin("member@example.com", "standin-pass")).take(1).subscribe { state = it.get() }
        waitFor { state != null }

        // setup() takes the activity through create, start and resume, so the fragment below
        // attaches to a live activity.
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, ClubFragment.newInstance(club))
            .commitNow()
        return activity
    }

    @Test
    fun clubFeedShowsThePinnedAnnouncementAboveTheArticles() {
        val activity = signInAndOpen(3896602L)
        val announcements = activity.findViewById<RecyclerView>(R.id.recyclerView_announcement)!!
        val articles = activity.findViewById<RecyclerView>(R.id.recyclerView_article)!!
        waitFor { announcements.content(0) != null && articles.content(0) != null }
        // Posts other tests made to the club come first; the store's own article is the oldest.
        val last = articles.adapter!!.itemCount - 1
        // Rows off screen have no view holder, so the list is scrolled to the last row first and
        // then waited on.
        articles.scrollToPosition(last)
        waitFor { articles.content(last) != null }

        assertEquals("加權指數守住季線，留意量能。", announcements.content(0))
        assertEquals("長榮運價回升，法人連買。", articles.content(last))
    }

    @Test
    fun replyPageLeavesAnAnnouncementLikedByOthersUnlikedByTheMember() {
        // The finally block flags the reply as deleted even when an assertion fails, so other
        // tests never see it.
        try {
            val activity = signInAndOpen(3896602L)
            val announcements = activity.findViewById<RecyclerView>(R.id.recyclerView_announcement)!!
            waitFor { announcements.content(0) != null }
            announcements.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.fl_reply_area).performClick()
            // The page is looked up afresh on each call, because it disappears after back; null
            // then means the page has closed.
            val page = { activity.supportFragmentManager.fragments.filterIsInstance<ClubReplyFragment>().firstOrNull()?.view }
            waitFor { page() != null }
            page()!!.findViewById<EditText>(R.id.input_edit_text).setText("謝謝老師提醒")
            page()!!.findViewById<ImageButton>(R.id.send_message_button).performClick()
            // Back once the reply shows on the page, as the member sees it.
            val replies = { StandInServer.store.articles.count { it.replyTo == 100001L && !it.deleted } }
            waitFor {
                StandInServer.store.articles.any { it.content == "謝謝老師提醒" } &&
                    page()?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter?.itemCount == 1 + replies()
            }
            page()!!.findViewById<View>(R.id.back_button).performClick()

            val replyCount = replies().toString()
            val row = { announcements.findViewHolderForAdapterPosition(0)?.itemView }
            // Waits for the page to close and for the feed row to show the new count, since the
            // row updates only after returning.
            waitFor { page() == null && row()?.findViewById<TextView>(R.id.tv_reply)?.text?.toString() == replyCount }
            assertEquals(replyCount, row()!!.findViewById<TextView>(R.id.tv_reply).text.toString())
            // 阿明's like counts; the member's own like stays off.
            val like = row()!!.findViewById<TextView>(R.id.tv_like)
            // A count of 1 in gray_83 means another member's like is counted while the signed-in
            // member's own like stays off.
            assertEquals("1" to ContextCompat.getColor(activity, R.color.gray_83), like.text.toString() to like.currentTextColor)
        } finally {
            // ClubJobsTest reads the announcement's replies.
            synchronized(StandInServer.store) { StandInServer.store.articles.filter { it.content == "謝謝老師提醒" }.forEach { it.deleted = true } }
        }
    }

    @Test
    fun vipClubShowsAPaidMemberItsPostsThePostButtonAndTheManagersComment() {
        // The server is started before its store is touched, ahead of signInAndOpen.
        StandInServer.start()
        // Sets paidUntil one day (86,400,000 ms) ahead; tearDown puts it back to 0 for the
        // signed-in member's guid.
        StandInServer.store.member("5d1c0c6e-standin-0001")!!.paidUntil = System.currentTimeMillis() + 86_400_000
        val activity = signInAndOpen(5083063L)
        val articles = activity.findViewById<RecyclerView>(R.id.recyclerView_article)!!
        // The post button's visibility depends on the paid check, so it is awaited together with
        // the rows.
        waitFor { articles.content(1) != null && activity.findViewById<View>(R.id.btn_post).visibility == View.VISIBLE }

        assertEquals("聯發科量價齊揚，續抱。", articles.content(0))
        assertEquals("VIP 本週布局：半導體逢回分批。", articles.content(1))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.btn_post).visibility)
        val comment = articles.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<TextView>(R.id.tv_comment_name)
        // The manager's comment name fills in after the row itself is bound, so it gets its own
        // wait.
        waitFor { comment.text.isNotEmpty() }
        assertEquals("阿明", comment.text.toString())
    }
}
