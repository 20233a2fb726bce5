/*
 * Saves single stickers keyed by content image, each tagged with its folder icon, and reads back
 * the stickers of one folder.
 */
package com.privovio.community.source.local.db.sticker

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class StickerLocalDao(private val helper: SQLiteOpenHelper) {

    /**
     * Returns one row id per sticker, in argument order, or -1 where an insert failed. With
     * CONFLICT_REPLACE, an image already stored is replaced, so it can move to another folder.
     */
    fun insert(vararg stickers: StickerLocal): List<Long> {
        val db = helper.writableDatabase
        return stickers.map {
            db.insertWithOnConflict(TABLE, null, ContentValues().apply {
                put("content_image", it.contentImage)
                put("folder_icon", it.folderIcon)
            }, SQLiteDatabase.CONFLICT_REPLACE)
        }
    }

    /**
     * Binds the icon as an argument instead of building it into the SQL text; an unknown icon
     * gives an empty list.
     */
    fun getStickers(folderIcon: String): List<StickerLocal> =
        helper.readableDatabase.query(
            TABLE, arrayOf("content_image", "folder_icon"), "folder_icon = ?", arrayOf(folderIcon), null, null, null
        ).use { cursor ->
            generateSequence { if (cursor.moveToNext()) StickerLocal(cursor.getString(0), cursor.getString(1)) else null }.toList()
        }

    fun clear() {
        helper.writableDatabase.delete(TABLE, null, null)
    }

    companion object {
        const val TABLE = "sticker_local"
    }
}
