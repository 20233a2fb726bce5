/*
 * Records which stocks were tagged and when, one row per stock key, and reads back the most recent
 * ones.
 */
package com.privovio.community.source.local.labelstock

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class TagHistoryDao(private val helper: SQLiteOpenHelper) {

    /**
     * A stock tagged again replaces its older row, so each stock is kept once with its latest time.
     */
    fun insert(history: StockTagHistory): Long =
        helper.writableDatabase.insertWithOnConflict(TABLE, null, ContentValues().apply {
            put("stock_key", history.stockKey)
            put("stock_name", history.stockName)
            put("bull_bear", history.bullBear)
            put("time_millis", history.timeMillis)
        }, SQLiteDatabase.CONFLICT_REPLACE)

    /**
     * Sorts by time_millis in descending order and applies the limit in SQL. Example: with limit 3
     * and rows at times 10, 30, 20 and 40, it returns the rows at 40, 30 and 20.
     */
    fun getLatest(limit: Int): List<StockTagHistory> =
        helper.readableDatabase.query(
            TABLE, arrayOf("stock_key", "stock_name", "bull_bear", "time_millis"),
            null, null, null, null, "time_millis DESC", limit.toString()
        ).use { cursor ->
            generateSequence {
                // The column indexes follow the projection order above, so the two must change
                // together.
                if (cursor.moveToNext()) StockTagHistory(cursor.getString(0), cursor.getString(1), cursor.getInt(2), cursor.getLong(3))
                else null
            }.toList()
        }

    companion object {
        const val TABLE = "stock_tag_history"
    }
}
