/*
 * Turns a nullable remote Note into an immutable WritingPost. Builder.build returns null when any
 * required field is missing. Otherwise it converts the epoch-millisecond create time into a
 * Calendar for the Taiwan locale. The post works out from its own values whether it is free and
 * which content page address goes with its id.
 */
package com.privovio.community.variable.writing

import com.privovio.community.source.remote.response.notes.Note
import java.util.Calendar
import java.util.Locale

/**
 * 寫手文章
 */
data class WritingPost(
    val id: Long,
    val title: String,
    val imageUrl: String,
    val createTime: Calendar,
    val price: Int,
    val viewCount: Int,
    val coAuthorName: String
) {
    /**
     * Computed once at construction: a price of 0 gives true, and any other value, including a
     * negative one, gives false.
     */
    val isFree = price == 0

    /* 專欄內容路徑 */
    val targetPageUrl: String
        get() = "https://www.notes-site.example/notes/onlynotecontent.aspx?nid=$id"

    class Builder {
        /**
         * Returns null for a null note or for any null field among noteId, title, image,
         * createTime, price, viewCount and coAuthorName, so callers can drop incomplete entries.
         */
        fun build(note: Note?): WritingPost? {
            return if (note == null ||
                note.noteId == null ||
                note.title == null ||
                note.image == null ||
                note.createTime == null ||
                note.createTime.let { time ->
                    Calendar.getInstance(Locale.TAIWAN).apply {
                        timeInMillis = time
                    }
                } == null ||
                note.price == null ||
                note.viewCount == null ||
                note.coAuthorName == null
            ) {
                null
            } else {
                WritingPost(
                    id = note.noteId,
                    title = note.title,
                    imageUrl = note.image,
                    createTime = Calendar
                        .getInstance(Locale.TAIWAN)
                        .apply {
                            // createTime is read as milliseconds since the epoch, so 0 gives the
                            // epoch instant.
                            timeInMillis = note.createTime
                        },
                    price = note.price,
                    viewCount = note.viewCount,
                    coAuthorName = note.coAuthorName
                )
            }
        }
    }
}
