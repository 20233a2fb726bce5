/*
 * Opens ReplyArticleFragment in a bare AppCompatActivity on a freshly posted forum article, then
 * replies and likes through the screen's own views. The test first posts an article through
 * MobileService, loads it through ForumViewModel, and then hands it to the fragment with
 * forum.update as its change callback. The list's first row is the article and replies follow it,
 * so the counts are read from row 0 and the reply text from row 1. tearDown clears the user and
 * shared instances and stops Koin.
 */
package com.privovio.laochien.forum

import android.liqi.com.library.cmoney.client.model.LoginState
import android.liqi.com.library.cmoney.client.service.MobileService
import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.cmoney.client.service.requests.LoginType
import android.liqi.com.library.manager.SharedManager
import android.os.Looper
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.privovio.laochien.R
import com.privovio.laochien.view.forum.reply.ReplyArticleFragment
import com.privovio.laochien.viewModel.ForumViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.StandInServer

/** The reply screen as the forum opens it, in the app itself, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class ReplyScreenTest {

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

    /**
     * Returns null until the row at that position is bound, which lets waitFor poll on it.
     */
    private fun RecyclerView.text(position: Int, id: Int) =
        findViewHolderForAdapterPosition(position)?.itemView?.findViewById<TextView>(id)?.text?.toString()

    @Test
    fun replyScreenShowsTheArticleTakesAReplyAndALike() {
        StandInServer.start()
        var state: LoginState? = null
        UserService.instance.login(LoginType.NormalLogin("member@example.com", "standin-pass")).take(1).subscribe { state = it.get() }
        waitFor { state != null }
        var posted: Boolean? = null
        // A fresh article with no replies or likes is posted, so the counts of "1" below come only
        // from this test's actions.
        MobileService.instance.createArticle("2882", "金融股殖利率整理", UserService.instance.guid!!, UserService.instance.authToken!!)
            .subscribe { posted = it.get() }
        waitFor { posted != null }
        val forum = ForumViewModel().apply { setGrupStockIds(ForumViewModel.Tab.GROUP_STOCK, listOf("2882")) }
        // The new article is found by its content, since its id is assigned by the server.
        waitFor { forum.articles.value!!.any { it.content == "金融股殖利率整理" } }
        val article = forum.articles.value!!.first { it.content == "金融股殖利率整理" }

        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, ReplyArticleFragment.newInstance(article, "討論區") { forum.update(it) })
            .commitNow()
        val list = activity.findViewById<RecyclerView>(R.id.reply_article_recycler_view)!!
        // Row 0 holds the article; it is bound once the fragment has loaded.
        waitFor { list.text(0, R.id.textView_content) != null }
        assertEquals("金融股殖利率整理", list.text(0, R.id.textView_content))

        activity.findViewById<EditText>(R.id.input_edit_text)!!.setText("殖利率五趴以上")
        activity.findViewById<ImageButton>(R.id.send_message_button)!!.performClick()
        // The reply shows as row 1, directly under the article.
        waitFor { list.text(1, R.id.textView_content) != null }
        assertEquals("殖利率五趴以上", list.text(1, R.id.textView_content))
        // The article row's reply count updates on the same screen.
        assertEquals("1", list.text(0, R.id.textView_reply_count))

        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<ImageView>(R.id.imageView_like)!!.performClick()
        // Clicking the like icon sends the like; the count of 1 is awaited because it updates only
        // after the server answers.
        waitFor { list.text(0, R.id.textView_like_count) == "1" }
        assertEquals("1", list.text(0, R.id.textView_like_count))
    }
}
