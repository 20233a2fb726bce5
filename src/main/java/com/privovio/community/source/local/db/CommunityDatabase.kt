/*
 * Opens the community module's SQLite file through SQLiteOpenHelper and hands out one DAO per
 * table. Each DAO is built on first request and opens its databases through this helper. onCreate
 * builds the five tables. Any version change drops every table in TABLES and recreates it, so
 * stored rows do not survive an upgrade. clear empties the same tables but keeps their schema.
 */
package com.privovio.community.source.local.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.privovio.community.source.local.db.sticker.StickerDao
import com.privovio.community.source.local.db.sticker.StickerLocalDao
import com.privovio.community.source.local.labelstock.TagHistoryDao
import com.privovio.community.source.local.photo.PhotoPathDao
import com.privovio.community.source.local.writing.WritingDao

/**
 * 社群模組的本地資料庫
 */
class CommunityDatabase(context: Context, name: String? = DATABASE_NAME) :
    SQLiteOpenHelper(context, name, null, VERSION) {

    /**
     * Each DAO is created once on first access and then reused.
     */
    private val pathDao by lazy { PhotoPathDao(this) }
    private val stickerDao by lazy { StickerDao(this) }
    private val stickerLocalDao by lazy { StickerLocalDao(this) }
    private val tagHistoryDao by lazy { TagHistoryDao(this) }
    private val writingDao by lazy { WritingDao(this) }

    fun pathDao() = pathDao
    fun stickerDao() = stickerDao
    fun stickerLocalDao() = stickerLocalDao
    fun tagHistoryDao() = tagHistoryDao
    fun writingDao() = writingDao

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE ${PhotoPathDao.TABLE} (id INTEGER PRIMARY KEY AUTOINCREMENT, photo_path TEXT NOT NULL)")
        db.execSQL("CREATE TABLE ${StickerDao.TABLE} (folder_icon TEXT PRIMARY KEY)")
        db.execSQL("CREATE TABLE ${StickerLocalDao.TABLE} (content_image TEXT PRIMARY KEY, folder_icon TEXT NOT NULL)")
        db.execSQL(
            "CREATE TABLE ${TagHistoryDao.TABLE} (stock_key TEXT PRIMARY KEY, stock_name TEXT NOT NULL, " +
                "bull_bear INTEGER NOT NULL, time_millis INTEGER NOT NULL)"
        )
        db.execSQL(
            "CREATE TABLE ${WritingDao.TABLE} (id INTEGER PRIMARY KEY, title TEXT NOT NULL, image_url TEXT NOT NULL, " +
                "create_time INTEGER NOT NULL, price INTEGER NOT NULL, view_count INTEGER NOT NULL, co_author_name TEXT NOT NULL)"
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // The tables must be dropped before onCreate runs, because its CREATE TABLE statements
        // have no IF NOT EXISTS and would fail on an existing table.
        TABLES.forEach { db.execSQL("DROP TABLE IF EXISTS $it") }
        onCreate(db)
    }

    /**
     * 登出時清空所有資料表
     */
    fun clear() {
        // Deletes rows but keeps the tables, so the DAOs can go on writing without a schema
        // rebuild.
        writableDatabase.run { TABLES.forEach { delete(it, null, null) } }
    }

    companion object {
        private const val DATABASE_NAME = "community.db"
        private const val VERSION = 1
        /**
         * Must name every table that onCreate makes, or onUpgrade and clear would skip it.
         */
        private val TABLES = listOf(
            PhotoPathDao.TABLE, StickerDao.TABLE, StickerLocalDao.TABLE, TagHistoryDao.TABLE, WritingDao.TABLE
        )
    }
}
