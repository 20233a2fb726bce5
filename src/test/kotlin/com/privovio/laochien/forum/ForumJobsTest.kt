/*
 * Exercises the forum view models for a signed-in member: the group-stock forum list, the reply
 * view model opened from it, and the market-index forum. Each test reads the view models' LiveData
 * or subjects and cross-checks StandInServer.store. setUp starts the server, configures the API
 * client and logs in, blocking until the login emits. groupForum is the shared entry point that
 * loads a group's articles before a test picks one. Likes and reply counts are read back from the
 * same Article objects handed to the view models.
 */
package com.privovio.laochien.forum

import android.app.Application
import android.liqi.com.library.cmoney.client.model.Article
import android.liqi.com.library.cmoney.client.model.LoginState
import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.cmoney.client.service.manager.APIClientManager
import android.liqi.com.library.cmoney.client.service.requests.LoginType
import android.liqi.com.library.manager.SharedManager
import android.os.Looper
import com.privovio.laochien.utils.Enums
import com.privovio.laochien.view.forum.reply.ReplyArticleFragment
import com.privovio.laochien.viewModel.ForumViewModel
import com.privovio.laochien.viewModel.ReplyArticleViewModel
import com.privovio.laochien.viewModel.StockForumViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ForumJobsTest {

    @Before
    fun setUp() {
        StandInServer.start()
        APIClientManager.config(APIClientManager.ClientConfiguration(RuntimeEnvironment.getApplication(), 30))
        var state: LoginState? = null
        UserService.instance.login(LoginType.NormalLogin("member@example.com", "standin-pass")).take(1).subscribe { state = it.get() }
        waitFor { state != null }
        assertEquals(LoginState.SUCCESS, state)
    }

    @After
    fun tearDown() {
        UserService.instance.clear()
        SharedManager.instance.clearSharedInstances()
    }

    /**
     * Polls for up to 10 seconds while idling the main looper. It does not fail on timeout, so the
     * assertions after it do.
     */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /**
     * Sets the group's stock ids on the GROUP_STOCK tab and returns only once some articles have
     * arrived; the default group holds two stocks.
     */
    private fun groupForum(ids: List<String> = listOf("2330", "2603")): ForumViewModel = ForumViewModel().apply {
        setGrupStockIds(ForumViewModel.Tab.GROUP_STOCK, ids)
        waitFor { articles.value!!.isNotEmpty() }
    }

    @Test
    fun groupStocksForumListsOnlyTheGroupsStocks() {
        val forum = groupForum()
        val ids = forum.articles.value!!.map { it.id }
        // Passes the id list as the message so that a failure shows what was loaded.
        assertTrue(ids.toString(), ids.containsAll(listOf(100002, 100004)))
        // Every listed article must carry at least one of the group's stock keys.
        assertTrue(forum.articles.value!!.all { a -> a.stockInfos.any { it.key == "2330" || it.key == "2603" } })
    }

    @Test
    fun articleOpenedFromTheForumShowsRepliesAndTakesOne() {
        val article: Article = groupForum().articles.value!!.first { it.id == 100002 }
        val viewModel = ReplyArticleViewModel(article, ReplyArticleFragment.FromPage.GROUP_STOCK)
        // Replies load asynchronously after the view model is built; before is their count, and
        // the new reply is expected on top of it.
        waitFor { viewModel.replyArticlesSubject.value!!.isNotEmpty() }
        val before = viewModel.replyArticlesSubject.value!!.size
        assertTrue(viewModel.replyArticlesSubject.value!!.any { it.id == 100003 })

        val results = mutableListOf<Boolean>()
        viewModel.replyResultSubject.subscribe { results += it }
        viewModel.reply("法說後觀望")
        // Waits for the list to grow by exactly one, which is the posted reply.
        waitFor { viewModel.replyArticlesSubject.value!!.size == before + 1 }
        assertEquals(listOf(true), results)
        assertEquals("法說後觀望", viewModel.replyArticlesSubject.value!!.last().content)
        // The reply is stored with the parent article's single stock.
        assertEquals("2330", StandInServer.store.articles.last().stocks.single())
        // replyCount is updated on the very Article passed in, so the caller's copy reflects the
        // new reply.
        assertEquals(before + 1, article.replyCount)

        viewModel.likeArticle(article)
        // Like the reply count, isLiked and likeCount change on the passed Article itself.
        waitFor { article.isLiked }
        assertEquals(true to 1, article.isLiked to article.likeCount)
    }

    @Test
    fun replyWithoutAStockIsRefusedAtOnce() {
        // A copy with no stocks, so the reply has no stock to attach to.
        val article = groupForum().articles.value!!.first().copy(stockInfos = arrayListOf())
        val viewModel = ReplyArticleViewModel(article, ReplyArticleFragment.FromPage.GROUP_STOCK)
        val results = mutableListOf<Boolean>()
        viewModel.replyResultSubject.subscribe { results += it }
        val count = StandInServer.store.articles.size

        // No wait follows: the refusal is emitted synchronously and nothing is sent, so the
        // store's size stays the same.
        viewModel.reply("沒有個股")

        assertEquals(listOf(false), results)
        assertEquals(count, StandInServer.store.articles.size)
    }

    @Test
    fun indexForumPostsAndLikes() {
        val forum = StockForumViewModel(Enums.Symbol.TargetType.MarketIndex)
        // The stock id is pushed before init(), which loads that id's articles.
        forum.stockIDBehaviorRelay.accept("TWA00")
        forum.init()
        waitFor { forum.articlesSubject.value!!.isNotEmpty() }
        // Only 100001 is listed for TWA00 before the new post is made.
        assertEquals(listOf(100001), forum.articlesSubject.value!!.map { it.id })

        val created = mutableListOf<Boolean>()
        forum.createArticleResult.subscribe { created += it }
        forum.createArticle("加權量縮整理")
        // The new article is awaited by its content, because its id is assigned by the server.
        waitFor { forum.articlesSubject.value!!.any { it.content == "加權量縮整理" } }
        assertEquals(listOf(true), created)

        val target = forum.articlesSubject.value!!.first { it.id == 100001 }
        forum.like(target)
        // The list is re-read on each poll because the liked article is found again by id in the
        // refreshed list.
        waitFor { forum.articlesSubject.value!!.first { it.id == 100001 }.isLiked }
        // The count of 2 includes the signed-in member's own like.
        assertEquals(2, forum.articlesSubject.value!!.first { it.id == 100001 }.likeCount)
    }
}
