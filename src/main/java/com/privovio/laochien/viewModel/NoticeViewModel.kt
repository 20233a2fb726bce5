/*
 * Keeps a paged list of notice articles and publishes it to observers through a BehaviorSubject.
 * At construction the subject receives the still-empty list, and the internal subscription that
 * fetches on any empty emission starts the first page load. Refresh resets the page counter to 1
 * before fetching, while fetch-more reuses the current counter. Each non-empty result is merged
 * through PaginationArticles.update and then re-emitted.
 */
package com.privovio.laochien.viewModel

import android.liqi.com.library.cmoney.client.model.Article
import android.liqi.com.library.cmoney.client.service.MobileService
import android.liqi.com.library.cmoney.client.service.requests.GetArticleInfoRequest
import com.privovio.laochien.model.PaginationArticles
import com.privovio.laochien.utils.Constant
import com.github.kittinunf.result.success
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.BehaviorSubject

/**
 *  notice list viewModel
 */
class NoticeViewModel : BaseViewModel() {
    /**
     * Every emission is the same mutable list held by paginationArticles, so subscribers see later
     * in-place changes to it.
     */
    val articlesSubject: BehaviorSubject<ArrayList<Article>> = BehaviorSubject.create()

    private lateinit var paginationArticles: PaginationArticles

    init {
        paginationArticles = PaginationArticles()
        articlesSubject.onNext(paginationArticles.articles)

        // an empty list triggers a fetch of the first page
        articlesSubject
                .filter { it.isEmpty() }
                .subscribe {
                    fetchArticles()
                }
                .addTo(disposable)
    }

    fun update(article: Article) {
        val index = paginationArticles.articles.indexOfFirst {
            it.id == article.id
        }
        // An article whose id is not in the list is ignored and nothing is emitted.
        if (index == -1) {
            return
        }
        paginationArticles.articles[index] = article
        articlesSubject.onNext(paginationArticles.articles)
    }

    fun refreshArticles() {
        paginationArticles.currentPage = 1
        fetchArticles()
    }

    fun fetchMoreArticles() {
        fetchArticles()
    }

    private fun fetchArticles() {
        // On page 1 the request uses Latest(0), and later pages pass the last held article's id.
        // For example, a last id of 512 gives Latest(512), and an empty list falls back to 0.
        val article: GetArticleInfoRequest.ArticleSortType =
                if (paginationArticles.currentPage == 1) {
                    GetArticleInfoRequest.ArticleSortType.Latest(0)
                } else {
                    if (paginationArticles.articles.isNotEmpty()) {
                        GetArticleInfoRequest.ArticleSortType.Latest(paginationArticles.articles.last().id.toLong())
                    } else {
                        GetArticleInfoRequest.ArticleSortType.Latest(0)
                    }
                }

        paginationArticles.disposable = MobileService.getInstance().getArticlesFromChannels(
                arrayListOf(Constant.COMMUNITY_ID_ALL),
                article,
                paginationArticles.fetchCount,
                false)
                .doOnError {
                    paginationArticles.disposable = null
                }
                .doOnComplete {
                    paginationArticles.disposable = null
                }
                .subscribe { result ->
                    result.success { articleInfoList ->
                        if (articleInfoList.isNotEmpty()){
                            paginationArticles.update(ArrayList(articleInfoList.map { it.toArticle() }))
                            articlesSubject.onNext(paginationArticles.articles)
                        }
                        // The page counter advances on every successful result, even an empty one.
                        paginationArticles.currentPage += 1
                    }
                    paginationArticles.disposable = null
                }
                .addTo(disposable)
    }
}
