/*
 * Checks the community's local stores against a CommunityDatabase built with the Robolectric
 * application. Stock tag history keeps one row per stock, saved writing posts come back newest
 * first across saves, and saving a sticker list replaces the cached one. The sticker test's
 * Retrofit exists only to construct TalkDataSource.
 */
package com.privovio.community

import android.app.Application
import com.privovio.android_backend.request.MemberApiParam
import com.privovio.community.model.sticker.StickerUseCase
import com.privovio.community.model.sticker.saveStickerCache
import com.privovio.community.source.local.db.CommunityDatabase
import com.privovio.community.source.local.labelstock.StockTagHistory
import com.privovio.community.source.local.writing.WritingLocalDataSource
import com.privovio.community.source.remote.service.talk.TalkDataSource
import com.privovio.community.source.remote.service.talk.api.getStickers.GetStickers
import com.privovio.community.utils.CommunitySharedPreferencesImpl
import com.privovio.community.variable.writing.WritingPost
import java.util.Calendar
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import retrofit2.Retrofit

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LocalStoreTest {

    private val context = RuntimeEnvironment.getApplication()
    private val database = CommunityDatabase(context, null)

    /**
     * Builds a WritingPost whose Calendar time is the given milliseconds; the other fields are
     * fixed.
     */
    private fun post(id: Long, time: Long) =
        WritingPost(id, "title $id", "image", Calendar.getInstance().apply { timeInMillis = time }, 0, 1, "writer")

    @Test
    fun aStockTaggedAgainIsKeptOnceWithItsLatestTime() {
        val dao = database.tagHistoryDao()
        dao.insert(StockTagHistory("2330", "台積電", 1, 100L))
        dao.insert(StockTagHistory("2317", "鴻海", 0, 200L))
        // Re-inserting 2330 with time 300 replaces its earlier row. getLatest therefore lists it
        // first, by time, and only once.
        dao.insert(StockTagHistory("2330", "台積電", -1, 300L))
        assertEquals(
            listOf(StockTagHistory("2330", "台積電", -1, 300L), StockTagHistory("2317", "鴻海", 0, 200L)),
            dao.getLatest(10)
        )
    }

    @Test
    fun savedWritingPostsComeBackNewestFirstWhenOffline() = runBlocking {
        val local = WritingLocalDataSource(database.writingDao())
        // The two saves pass 0 and then 1 as their first argument. Posts from both come back
        // together, ordered by time: 3000, 2000, 1000 gives ids 2, 3, 1.
        local.saveWritingPost(0L, listOf(post(1L, 1_000L), post(2L, 3_000L)))
        local.saveWritingPost(1L, listOf(post(3L, 2_000L)))
        // A second data source over the same dao shows the posts are read from the database rather
        // than held by the first instance.
        val offline = WritingLocalDataSource(database.writingDao())
            .fetchWritingPost(MemberApiParam(30, "guid", "token"), 0L, 20, emptyList()).getOrThrow()
        assertEquals(listOf(2L, 3L, 1L), offline.map { it.id })
    }

    @Test
    fun aNewStickerListReplacesTheCache() = runBlocking {
        val talk = TalkDataSource(Retrofit.Builder().baseUrl("http://localhost/").build().create(
            com.privovio.community.source.remote.service.talk.TalkService::class.java
        ))
        val useCase = StickerUseCase(database.stickerDao(), database.stickerLocalDao(), talk, CommunitySharedPreferencesImpl(context))
        useCase.saveStickerCache(GetStickers(listOf(GetStickers.Sticker("old", listOf("a", "b")))))
        useCase.saveStickerCache(
            GetStickers(listOf(GetStickers.Sticker("cat", listOf("c1", "c2")), GetStickers.Sticker("empty", null)))
        )
        assertEquals(mapOf("cat" to listOf("c1", "c2")), useCase.getCachedStickers())
    }
}
