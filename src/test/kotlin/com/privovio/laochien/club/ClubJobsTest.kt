/*
 * Drives the club view models (feed, reply thread, article editor and tag search) for a signed-in
 * member and checks their results both through their relays and subjects and in
 * StandInServer.store. setUp starts the server, configures the API client and cache, then logs in
 * and blocks in waitFor until the login emits, so every test starts signed in. The view models
 * deliver results asynchronously, so each step polls through waitFor, which pumps the main looper.
 * The store is shared across tests, so posts made by one test stay visible to the others. For that
 * reason the feed assertions look at the oldest or newest entry rather than at whole lists.
 */
package com.privovio.laochien.club

import android.app.Application
import android.liqi.com.library.cmoney.client.model.LoginState
import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.cmoney.client.service.manager.APIClientManager
import android.liqi.com.library.cmoney.client.service.requests.LoginType
import android.liqi.com.library.cmoney.client.service.requests.SearchResultItem
import android.liqi.com.library.manager.SharedManager
import android.liqi.com.library.utility.StorageCacheManager
import android.os.Looper
import com.privovio.laochien.view.club.ClubArticleEditorViewModel
import com.privovio.laochien.view.club.ClubReplyViewModel
import com.privovio.laochien.view.club.ClubSearchTagViewModel
import com.privovio.laochien.view.club.ClubViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
class ClubJobsTest {

    /**
     * Club id used by most tests here; the paid-club test opens a different one.
     */
    private val club = 3896602L

    @Before
    fun setUp() {
        StandInServer.start()
        // The client and the cache are set up ahead of the login below, so that call and the view
        // models run with them in place.
        APIClientManager.config(APIClientManager.ClientConfiguration(RuntimeEnvironment.getApplication(), 30))
        StorageCacheManager.configureCache(RuntimeEnvironment.getApplication())
        var state: LoginState? = null
        // take(1) keeps only the first emission; state stays null until it arrives, and that null
        // is what waitFor polls on.
        UserService.instance.login(LoginType.NormalLogin("member@example.com", "standin-pass")).take(1).subscribe { state = it.get() }
        waitFor { state != null }
        // A failed login stops every test in this class at setUp.
        assertEquals(LoginState.SUCCESS, state)
    }

    @After
    fun tearDown() {
        // Only the signed-in user and the shared instances are cleared; the server's store is left
        // as it is, which is why later tests see earlier posts.
        UserService.instance.clear()
        SharedManager.instance.clearSharedInstances()
    }

    /**
     * Polls done for up to 10 seconds, idling the Robolectric main looper between checks so queued
     * main-thread work runs. It returns silently on timeout, so the assertions that follow are
     * what report a failure.
     */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            // The short sleep gives work on other threads time to finish between polls.
            Thread.sleep(20)
        }
    }

    @Test
    fun clubFeedJoinsListsAnnouncementsApartLikesAndReplies() {
        val viewModel = ClubViewModel(club)
        // Both relays are filled independently, so the test waits for each to be non-empty before
        // reading either.
        waitFor { viewModel.relayClubModels.value?.isNotEmpty() == true && viewModel.relayAnnouncements.value?.isNotEmpty() == true }

        assertEquals(true, viewModel.relayHasClubAuth.value)
        assertEquals(listOf(100001L), viewModel.relayAnnouncements.value!!.map { it.articleInfo.articleId })
        // The club's own article is the oldest; posts other tests made to the club come before it.
        val ids = viewModel.relayClubModels.value!!.map { it.articleInfo.articleId }
        // The pair checks two things at once. The oldest feed entry is 100004, and the
        // announcement 100001 is kept out of the article list. For example, ids [newer…, 100004]
        // give (100004, false).
        assertEquals(100004L to false, ids.last() to ids.contains(100001L))

        val info = viewModel.relayClubModels.value!!.last().articleInfo
        var liked = false
        // The callback only flips liked; the counts are read afterwards from the same info object,
        // so likeArticle must update it in place.
        viewModel.likeArticle(info) { liked = true }
        waitFor { liked }
        // The expected values assume article 100004 had no likes before this test's like.
        assertEquals(1 to true, info.likeCount to info.isLiked)

        viewModel.reply("運價回升再加碼", info)
        // The feed is re-read on each poll because the reply's count shows up on the last feed
        // entry, not on a reply event.
        waitFor { viewModel.relayClubModels.value!!.last().articleInfo.replyCount == 1 }
        assertEquals(1, viewModel.relayClubModels.value!!.last().articleInfo.replyCount)
        // Confirms the reply reached the server as a reply to 100004, not only in the view model.
        assertTrue(StandInServer.store.articles.any { it.replyTo == 100004L && it.content == "運價回升再加碼" })
    }

    @Test
    fun memberWhoJoinedBeforeKeepsTheClubRight() {
        val first = ClubViewModel(club)
        // The first view model must settle its auth state before the second one is made, so the
        // second sees whatever the first left behind.
        waitFor { first.relayHasClubAuth.value != null }
        val again = ClubViewModel(club)
        waitFor { again.relayHasClubAuth.value != null }
        assertEquals(true, again.relayHasClubAuth.value)
    }

    @Test
    fun clubThreadShowsRepliesAndTakesANewOne() {
        val feed = ClubViewModel(club)
        waitFor { feed.relayAnnouncements.value?.isNotEmpty() == true }
        // The announcement row is turned into an Article, which is what ClubReplyViewModel takes.
        val article = feed.relayAnnouncements.value!!.first().articleInfo.toArticle()

        val viewModel = ClubReplyViewModel(article)
        val results = mutableListOf<Boolean>()
        // Collects every emitted result, so the assertion below also catches a second, unexpected
        // emission.
        viewModel.replyResultSubject.subscribe { results += it }
        viewModel.reply("收到，謝謝老師")
        // Both the result and the loaded replies are awaited, since they arrive separately.
        waitFor { results.isNotEmpty() && viewModel.replyArticlesSubject.value!!.isNotEmpty() }

        assertEquals(listOf(true), results)
        assertEquals("收到，謝謝老師", viewModel.replyArticlesSubject.value!!.last().content)
        // The view model writes the loaded reply count back onto the Article it was given.
        assertEquals(viewModel.replyArticlesSubject.value!!.size, article.replyCount)
    }

    @Test
    fun postWithAStockTagReachesTheClub() {
        val editor = ClubArticleEditorViewModel(club)
        // Linking the editor lets the tag search act on that editor; shouldContainChart is set to
        // false before any tag is added.
        val tags = ClubSearchTagViewModel().apply { editorViewModel = editor; shouldContainChart = false }
        tags.search("2330")
        waitFor { tags.relayState.value?.searchResult?.isNotEmpty() == true }
        // The search may return several matches, so the exact targetId is picked out.
        val item = tags.relayState.value!!.searchResult.first { it.targetId == "2330" }
        tags.addHistory(item)
        tags.addTag(item)

        val posted = mutableListOf<Boolean>()
        editor.subjectDoesPostSuccessfully.subscribe { posted += it }
        editor.input("台積電站回季線")
        editor.createArticle()
        waitFor { posted.isNotEmpty() }

        assertEquals(listOf(true), posted)
        // Relies on new posts being appended to the end of the store's article list.
        val article = StandInServer.store.articles.last()
        assertEquals("台積電站回季線" to club, article.content to article.club)
        assertTrue(article.stocks.contains("2330"))
        val feed = ClubViewModel(club)
        waitFor { feed.relayClubModels.value?.isNotEmpty() == true }
        // A fresh feed lists the newest post first, so the post just made heads it.
        assertEquals(article.id, feed.relayClubModels.value!!.first().articleInfo.articleId)
    }

    @Test
    fun paidClubGivesAnUnpaidMemberNoClubRight() {
        val viewModel = ClubViewModel(5083063L)
        // Both auth and feed are awaited, so the false below is a settled answer and not a missing
        // one.
        waitFor { viewModel.relayHasClubAuth.value != null && viewModel.relayClubModels.value?.isNotEmpty() == true }
        // The feed still comes; the app's own gate covers it for an unpaid member.
        assertEquals(false, viewModel.relayHasClubAuth.value)
    }

    @Test
    fun rejectedPostShowsTheServerCodeAndKeepsTheEditor() {
        val editor = ClubArticleEditorViewModel(club)
        val posted = mutableListOf<Boolean>()
        editor.subjectDoesPostSuccessfully.subscribe { posted += it }
        // A single space is sent as the content so that the server refuses the post.
        editor.input(" ")
        editor.createArticle()
        waitFor { posted.isNotEmpty() }

        assertEquals(listOf(false), posted)
        // The toast carries the server's refusal string exactly as asserted, and loading is
        // switched off again afterwards.
        assertEquals("2-", editor.toastMsg.value)
        assertEquals(false, editor.relayIsLoading.value)
    }

    @Test
    fun tagHistoryKeepsEachStockOnceNewestFirst() {
        val tags = ClubSearchTagViewModel()
        // Adds 2330, 2317 and 2330 again. The duplicate collapses and the latest add moves to the
        // front, which gives [2330, 2317].
        listOf("2330", "2317", "2330").forEach { tags.addHistory(SearchResultItem(it, "")) }
        // With an empty query, search shows the history instead of results.
        tags.search("")
        assertEquals(listOf("2330", "2317"), tags.relayState.value!!.searchResult.map { it.targetId })

        tags.clearHistoryItem("2330")
        // A new instance sees the cleared history, so the history outlives any single
        // ClubSearchTagViewModel.
        assertEquals(listOf("2317"), ClubSearchTagViewModel().also { it.search("") }.relayState.value!!.searchResult.map { it.targetId })
    }

    @Test
    fun chartChoiceIsOffOnceTheEditorHoldsAPicture() {
        val editor = ClubArticleEditorViewModel(club)
        val tags = ClubSearchTagViewModel().apply { editorViewModel = editor }
        // search("") is what refreshes relayState, including the checkbox flag.
        tags.search("")
        assertTrue(tags.relayState.value!!.isContainChartCheckBoxEnable)

        editor.selectPicture("/sdcard/chart.png")
        // The search is run again so that relayState picks up the picture the editor now holds.
        tags.search("")
        assertFalse(tags.relayState.value!!.isContainChartCheckBoxEnable)
    }
}
