/*
 * Tests ForumProRepository wired by hand to remote sources over a MockWebServer and to a
 * CommunityDatabase built with a null name. Repository methods report through a suspend callback,
 * so collect runs one call inside runBlocking and returns every Result delivered, in order. The
 * tests rely on the repository keeping a page in ForumLocalDataSource between calls: older posts
 * merge into it, a failed refresh returns it, and likes and rank updates rewrite it.
 */
package com.privovio.community

import android.app.Application
import com.privovio.android_backend.request.MemberApiParam
import com.privovio.community.model.forum.ForumPageBuilder
import com.privovio.community.model.forum.ForumProRepository
import com.privovio.community.source.local.forum.ForumLocalDataSource
import com.privovio.community.source.remote.service.mobile.ocean.MobileServiceOcean
import com.privovio.community.source.remote.service.mobile.ocean.RemoteOceanMobileDataSource
import com.privovio.community.source.remote.service.ocean.RemoteOceanDataSource
import com.privovio.community.variable.forum.CommunityForumPage
import com.privovio.community.variable.forum.post.head.Author
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ForumRepositoryTest {

    private val server = MockWebServer()
    private val apiParam = MemberApiParam(30, "guid", "token")
    private lateinit var repository: ForumProRepository

    @Before
    fun setUp() {
        server.start()
        // One Retrofit instance over the mock server backs both OceanService and
        // MobileServiceOcean.
        val retrofit = Retrofit.Builder().baseUrl(server.url("/"))
            .addConverterFactory(GsonConverterFactory.create()).build()
        val context = RuntimeEnvironment.getApplication()
        repository = ForumProRepository(
            pageBuilder = ForumPageBuilder(),
            oceanDataSource = RemoteOceanDataSource(retrofit.create(com.privovio.community.source.remote.service.ocean.OceanService::class.java)),
            remoteDataSource = RemoteOceanMobileDataSource(
                context,
                com.privovio.community.source.local.db.CommunityDatabase(context, null).pathDao(),
                retrofit.create(MobileServiceOcean::class.java)
            ),
            localDataSource = ForumLocalDataSource()
        )
    }

    @After
    fun tearDown() {
        server.shutdown()
    }

    /**
     * Builds an Articles reply for the given ids, each with 3 likes and not liked. Each author's
     * channel id is the id plus 100, so article 1's author is channel 101.
     */
    private fun articles(vararg ids: Long) = ids.joinToString(",", "{\"Articles\":[", "]}") {
        "{\"ArticleId\":$it,\"CreateTime\":1600000000,\"Content\":\"post $it\",\"LikeCount\":3,\"ReplyCount\":0," +
            "\"IsLiked\":false,\"AuthorChannelId\":${it + 100},\"AuthorName\":\"author $it\"}"
    }

    /**
     * block receives the callback to hand to the repository. runBlocking waits for the call to
     * return, so results holds every callback made until then.
     */
    private fun collect(block: suspend (suspend (Result<CommunityForumPage>) -> Unit) -> Unit): List<Result<CommunityForumPage>> {
        val results = mutableListOf<Result<CommunityForumPage>>()
        runBlocking { block { results.add(it) } }
        return results
    }

    @Test
    fun olderPagesAppendWithoutRepeatsAndAFailedRefreshFallsBackToTheCache() {
        server.enqueue(MockResponse().setBody(articles(3, 2)))
        val first = collect { repository.getForumPage(apiParam, 123L, 0L, 20, it) }.single().getOrThrow()
        assertEquals(listOf(3L, 2L), first.posts.map { it.id })
        val request = server.takeRequest().body.readUtf8()
        assertTrue(request.contains("ChannelIdList=123"))
        assertTrue(request.contains("BaseArticleId=0"))

        server.enqueue(MockResponse().setBody(articles(2, 1)))
        // Asking for posts older than article 2 returns 2 and 1. The repeated 2 is dropped and 1
        // is appended after 3 and 2.
        val older = collect { repository.getOldForumPosts(apiParam, 123L, 2L, 20, it) }.single().getOrThrow()
        assertEquals(listOf(3L, 2L, 1L), older.posts.map { it.id })

        server.enqueue(MockResponse().setResponseCode(500))
        // A 500 on refresh still yields a success Result holding the posts already cached.
        val fallback = collect { repository.getForumPage(apiParam, 123L, 0L, 20, it) }.single().getOrThrow()
        assertEquals(older.posts, fallback.posts)
    }

    @Test
    fun aLikeTheServerRefusesIsTakenBack() {
        server.enqueue(MockResponse().setBody(articles(5)))
        val post = collect { repository.getForumPage(apiParam, 123L, 0L, 20, it) }.single().getOrThrow().posts.single()

        server.enqueue(MockResponse().setBody("{\"IsSuccess\":false}"))
        // likePost reports twice. First comes the optimistic state with 3 + 1 = 4 likes,
        // highlighted. Then, after IsSuccess false, the like is reverted to 3 and not highlighted.
        val results = collect { repository.likePost(apiParam, post, it) }.map { it.getOrThrow().posts.single().footer }
        assertEquals(4, results.first().likeCount)
        assertTrue(results.first().likeIsHighlight)
        assertEquals(3, results.last().likeCount)
        assertFalse(results.last().likeIsHighlight)
    }

    @Test
    fun ownerAndSupervisorsAreRankedOnCachedPosts() {
        // The helper gives authors channel ids 101, 102 and 103, matching the owner 101, the
        // supervisor 102 and no one for 103.
        server.enqueue(MockResponse().setBody(articles(1, 2, 3)))
        collect { repository.getForumPage(apiParam, 123L, 0L, 20, it) }
        // No reply is queued for this call, so the ranking is applied to the page cached by the
        // previous call.
        val page = collect {
            repository.updateUserRankMap(Author(101L, null, "owner"), listOf(Author(102L, null, "supervisor")), it)
        }.single().getOrThrow()
        assertEquals(
            listOf(Author.UserRanking.Owner, Author.UserRanking.Supervisor, Author.UserRanking.Normal),
            page.posts.map { it.header.author.ranking }
        )
    }
}
