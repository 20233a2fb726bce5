/*
 * Reads and writes search history rows in SearchHistoryDataBase, scoped by owner and by the source
 * type's name. getHistory returns rows newest first; equal timestamps fall back to the row
 * inserted later. insert replaces a stock's row with a fresh timestamp and name.
 */
package com.privovio.cunstomgroup.model.search.room

import com.privovio.cunstomgroup.recyclerview.search.SearchEntry

class SearchDao(private val helper: SearchHistoryDataBase) {

    /**
     * Newest first.
     */
    fun getHistory(owner: String, sourceType: StockSourceType): List<SearchEntry> =
        helper.readableDatabase.rawQuery(
            "SELECT stock_key, stock_name, market_type FROM $TABLE " +
                "WHERE owner = ? AND source_type = ? ORDER BY searched_at DESC, rowid DESC",
            arrayOf(owner, sourceType.name)
        ).use { cursor ->
            generateSequence { if (cursor.moveToNext()) cursor else null }
                .map { SearchEntry(it.getString(0), it.getString(1), it.getInt(2)) }
                .toList()
        }

    /**
     * A stock searched again moves to the top with its latest name.
     */
    fun insert(owner: String, sourceType: StockSourceType, entry: SearchEntry, searchedAt: Long) {
        val db = helper.writableDatabase
        // The delete and the insert commit together. endTransaction without
        // setTransactionSuccessful rolls both back if either throws.
        db.beginTransaction()
        try {
            // Removing the old row first avoids a conflict on the (owner, source_type, stock_key)
            // primary key.
            db.execSQL(
                "DELETE FROM $TABLE WHERE owner = ? AND source_type = ? AND stock_key = ?",
                arrayOf(owner, sourceType.name, entry.key)
            )
            db.execSQL(
                "INSERT INTO $TABLE (owner, source_type, stock_key, stock_name, market_type, searched_at) " +
                    "VALUES (?, ?, ?, ?, ?, ?)",
                arrayOf(owner, sourceType.name, entry.key, entry.name, entry.marketType, searchedAt)
            )
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    fun clear(owner: String, sourceType: StockSourceType) {
        // Clears only this owner's rows for this source type.
        helper.writableDatabase.execSQL(
            "DELETE FROM $TABLE WHERE owner = ? AND source_type = ?",
            arrayOf(owner, sourceType.name)
        )
    }

    companion object {
        internal const val TABLE = "search_history"
    }
}
