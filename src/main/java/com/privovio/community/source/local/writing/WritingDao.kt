/*
 * Stores writing posts keyed by their own id and reads back the twenty newest by create time. Rows
 * map to WritingPostLocal by column position.
 */
package com.privovio.community.source.local.writing

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class WritingDao(private val helper: SQLiteOpenHelper) {

    /**
     * Sorts newest first by create_time and caps the result at 20 rows in SQL; with fewer rows
     * stored, the list is simply shorter.
     */
    fun getLatestTwentyPosts(): List<WritingPostLocal> =
        helper.readableDatabase.query(
            TABLE, arrayOf("id", "title", "image_url", "create_time", "price", "view_count", "co_author_name"),
            null, null, null, null, "create_time DESC", "20"
        ).use { cursor ->
            generateSequence {
                // Columns are read by index, so reordering the projection means reordering these
                // getters as well.
                if (cursor.moveToNext()) WritingPostLocal(
                    cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getLong(3),
                    cursor.getInt(4), cursor.getInt(5), cursor.getString(6)
                ) else null
            }.toList()
        }

    /**
     * Returns the row id of each post; a post already saved is replaced.
     */
    fun insertPosts(vararg posts: WritingPostLocal): List<Long> {
        val db = helper.writableDatabase
        // Each post is inserted separately, with no surrounding transaction, and a post that fails
        // to insert shows up as -1 in the returned list.
        return posts.map {
            db.insertWithOnConflict(TABLE, null, ContentValues().apply {
                put("id", it.id)
                put("title", it.title)
                put("image_url", it.imageUrl)
                put("create_time", it.createTime)
                put("price", it.price)
                put("view_count", it.viewCount)
                put("co_author_name", it.coAuthorName)
            }, SQLiteDatabase.CONFLICT_REPLACE)
        }
    }

    companion object {
        const val TABLE = "writing_post"
    }
}
