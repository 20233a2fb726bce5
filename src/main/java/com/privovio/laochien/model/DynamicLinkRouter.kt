/*
 * Turns a deep-link Uri into a routing target. fromDeepLinkUri reads the "type" query parameter
 * and builds a MainTab, Article or Club from an integer parameter, returning null for any other
 * case.
 */
package com.privovio.laochien.model

import android.net.Uri

sealed class DynamicLinkRouter {

    object EMPTY : DynamicLinkRouter()

    class MainTab(val index: Int) : DynamicLinkRouter()

    class StockDetail(val stockId: String, val page: DetailPage, val subPageIndex: Int) : DynamicLinkRouter()

    class Article(val url: String) : DynamicLinkRouter()

    class Club(val tab: Int) : DynamicLinkRouter()

    companion object {

        fun fromDeepLinkUri(uri: Uri): DynamicLinkRouter? {
            when (uri.getQueryParameter("type")) {
                "main" -> {
                    val index = uri.getQueryParameter("tab")?.toIntOrNull()
                    // A missing or non-numeric tab skips this return and falls through to null;
                    // for example, tab=abc gives null.
                    index?.let { return MainTab(index) }
                }
                "article" -> {
                    val nid = uri.getQueryParameter("nid")?.toIntOrNull()
                    // The numeric nid is put into the notes content URL, so nid=12 yields a URL
                    // ending in ?nid=12.
                    nid?.let { return Article("https://www.stocknotes.example/notes/onlynotecontent.aspx?nid=$nid") }
                }
                "club" -> {
                    val index = uri.getQueryParameter("tab")?.toIntOrNull()
                    index?.let { return Club(index) }
                }
            }
            return null
        }
    }
}
