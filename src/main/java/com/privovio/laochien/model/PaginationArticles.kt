/*
 * Tracks article loading page by page. A non-null Disposable means a request is running. update
 * replaces the list on page 1 and appends on later pages, and clear resets to page 1.
 */
package com.privovio.laochien.model

import android.liqi.com.library.cmoney.client.model.Article
import io.reactivex.disposables.Disposable
import unnamed.observing

class PaginationArticles {
    // The running request is disposed before a new one replaces it
    var disposable: Disposable? by observing(null, {
        disposable?.dispose()
    })

    fun isFetching(): Boolean {
        return disposable != null
    }

    var currentPage: Int = 1
    val fetchCount: Int = 15

    var articles = arrayListOf<Article>()

    fun update(articles: ArrayList<Article>) {
        if (this.currentPage == 1) {
            this.articles = articles
        } else {
            this.articles.addAll(articles)
        }
        // The page counter advances after each update, so two calls starting from page 1 leave
        // currentPage at 3.
        currentPage++
    }

    fun clear() {
        currentPage = 1
        articles.clear()
    }
}
