package com.privovio.laochien.club

import android.liqi.com.library.cmoney.client.model.LoginState
import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.cmoney.client.service.requests.LoginType
import android.liqi.com.library.manager.SharedManager
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.privovio.laochien.R
import com.privovio.laochien.view.club.ClubFragment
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
        UserService.instance.clear()
        SharedManager.instance.clearSharedInstances()
        stopKoin()
    }

    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private fun RecyclerView.content(position: Int) =
        findViewHolderForAdapterPosition(position)?.itemView?.findViewById<TextView>(R.id.tv_content)?.text?.toString()

    @Test
    fun clubFeedShowsThePinnedAnnouncementAboveTheArticles() {
        StandInServer.start()
        var state: LoginState? = null
        UserService.instance.login(LoginType.NormalLogin("member@example.com", "standin-pass")).take(1).subscribe { state = it.get() }
        waitFor { state != null }

        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, ClubFragment.newInstance(3896602L))
            .commitNow()
        val announcements = activity.findViewById<RecyclerView>(R.id.recyclerView_announcement)!!
        val articles = activity.findViewById<RecyclerView>(R.id.recyclerView_article)!!
        waitFor { announcements.content(0) != null && articles.content(0) != null }

        assertEquals("加權指數守住季線，留意量能。", announcements.content(0))
        assertEquals("長榮運價回升，法人連買。", articles.content(0))
        assertEquals(1, articles.adapter!!.itemCount)
    }
}
