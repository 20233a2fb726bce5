/*
 * Flattens each sticker folder into one StickerLocal row per content image, then runs
 * prepareStickerCache and inserts those rows, in that order, on ioDispatcher.
 */
package com.privovio.community.model.sticker

import com.privovio.community.source.local.db.sticker.StickerLocal
import com.privovio.community.source.remote.service.talk.api.getStickers.GetStickers
import kotlinx.coroutines.withContext

internal suspend fun StickerUseCase.saveStickerCache(
    stickers: GetStickers
) {
    val stickerArray = stickers
        .stickerList
        ?.mapNotNull { sticker ->
            val folderIcon = sticker.folderIcon
            val contentList = sticker.contentList

            // A folder missing its icon or content list adds no rows; a null stickerList leaves
            // stickerArray null, so nothing is inserted.
            if (folderIcon != null && contentList != null) {
                contentList.map {
                    StickerLocal(
                        contentImage = it,
                        folderIcon = folderIcon
                    )
                }
            } else {
                null
            }
        }
        ?.flatten()
        ?.toTypedArray()

    withContext(ioDispatcher) {
        prepareStickerCache(stickers)
    }
    withContext(ioDispatcher){
        stickerArray?.also {
            stickerLocalDao.insert(*it)
        }
    }
}
