/*
 * SQLite helper for the single search_history table. It creates the table on first open and hands
 * out one DAO.
 */
package com.privovio.cunstomgroup.model.search.room

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * The device's search history, one table for every user and market.
 */
class SearchHistoryDataBase(context: Context) :
    SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    /**
     * Lazy, so every caller gets the same SearchDao, which SearchProvider.getInstance compares by
     * identity.
     */
    private val searchDao by lazy { SearchDao(this) }

    fun searchDao(): SearchDao = searchDao

    override fun onCreate(db: SQLiteDatabase) {
        // The primary key allows one row per stock for each owner and source type.
        db.execSQL(
            "CREATE TABLE ${SearchDao.TABLE} (" +
                "owner TEXT NOT NULL, source_type TEXT NOT NULL, stock_key TEXT NOT NULL, " +
                "stock_name TEXT NOT NULL, market_type INTEGER NOT NULL, searched_at INTEGER NOT NULL, " +
                "PRIMARY KEY (owner, source_type, stock_key))"
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    companion object {
        private const val DATABASE_NAME = "custom_group_search_history.db"
        private const val DATABASE_VERSION = 1
    }
}
