/*
 * Appends photo paths to a table with an autoincrement id and lists them back in insertion order.
 */
package com.privovio.community.source.local.photo

import android.content.ContentValues
import android.database.sqlite.SQLiteOpenHelper

class PhotoPathDao(private val helper: SQLiteOpenHelper) {

    /**
     * A plain insert with no conflict rule: a repeated path gets a new row, and the returned row
     * id is -1 on failure.
     */
    fun insertPath(photoPath: PhotoPath): Long =
        helper.writableDatabase.insert(TABLE, null, ContentValues().apply { put("photo_path", photoPath.photoPath) })

    fun getAll(): List<PhotoPath> =
        helper.readableDatabase.query(TABLE, arrayOf("photo_path"), null, null, null, null, "id").use { cursor ->
            generateSequence { if (cursor.moveToNext()) PhotoPath(cursor.getString(0)) else null }.toList()
        }

    companion object {
        const val TABLE = "photo_path"
    }
}
