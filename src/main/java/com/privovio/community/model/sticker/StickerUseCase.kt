package com.privovio.community.model.sticker

import com.privovio.community.source.local.db.sticker.StickerDao
import com.privovio.community.source.local.db.sticker.StickerLocalDao
import com.privovio.community.source.remote.service.talk.TalkDataSource
import com.privovio.community.source.remote.service.talk.api.getStickers.GetStickers
import com.privovio.community.utils.CommunitySharedPreferences
import com.privovio.community.variable.User
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * 聊天室貼圖：向伺服器取得貼圖並保存在本地
 */
class StickerUseCase(
    private val stickerDao: StickerDao,
    internal val stickerLocalDao: StickerLocalDao,
    private val talkDataSource: TalkDataSource,
    private val communitySharedPreferences: CommunitySharedPreferences,
    internal val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) {
    /**
     * Fetches the stickers of the signed-in user and caches them; on failure the cache stays as
     * it was.
     */
    suspend fun fetchStickers(): Result<GetStickers> {
        val apiParam = User.Builder().build(communitySharedPreferences).toMemberApiParam()
        return talkDataSource.getStickers(apiParam).onSuccess { saveStickerCache(it) }
    }

    fun getCachedStickers(): Map<String, List<String>> =
        stickerDao.getFolders().associateWith { folder -> stickerLocalDao.getStickers(folder).map { it.contentImage } }

    /**
     * A new sticker list replaces the old cache: the folders that have stickers are rewritten and
     * the old stickers dropped before the new ones are inserted.
     */
    internal fun prepareStickerCache(stickers: GetStickers) {
        stickerDao.clear()
        stickerLocalDao.clear()
        stickerDao.insertFolders(stickers.stickerList?.filter { it.contentList != null }?.mapNotNull { it.folderIcon } ?: emptyList())
    }
}
