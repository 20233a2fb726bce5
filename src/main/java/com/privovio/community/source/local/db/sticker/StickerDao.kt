/*
 * Stores sticker folder icons in a one-column table keyed by icon, with insert, list and clear
 * operations.
 */
package com.privovio.community.source.local.db.sticker

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * 貼圖資料夾（以資料夾圖示區分）
 */
class StickerDao(private val helper: SQLiteOpenHelper) {

    fun insertFolders(folderIcons: List<String>) {
        val db = helper.writableDatabase
        folderIcons.forEach {
            // CONFLICT_IGNORE keeps the existing row, so inserting a known icon again does nothing
            // and raises no error.
            db.insertWithOnConflict(TABLE, null, ContentValues().apply { put("folder_icon", it) }, SQLiteDatabase.CONFLICT_IGNORE)
        }
    }

    fun getFolders(): List<String> =
        helper.readableDatabase.query(TABLE, arrayOf("folder_icon"), null, null, null, null, null).use { cursor ->
            generateSequence { if (cursor.moveToNext()) cursor.getString(0) else null }.toList()
        }

    fun clear() {
        helper.writableDatabase.delete(TABLE, null, null)
    }

    companion object {
        const val TABLE = "sticker_folder"
    }
}
