/*
 * Bundles an article's info and comments with a mutable leave-message text and announcement flag,
 * which default to empty and false.
 */
package com.privovio.laochien.view.club

import android.liqi.com.library.cmoney.client.model.ArticleInfo
import android.liqi.com.library.cmoney.client.service.requests.Comment

data class ClubModel(
                        val articleInfo: ArticleInfo,
                        val comments: List<Comment> = listOf(),
                        var leaveMsg: String = "",
                        var isAnnouncements: Boolean = false
)
