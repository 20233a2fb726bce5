/*
 * Keeps forum articles for two categories, hottest and latest, each in its own PaginationArticles
 * page state, and publishes the selected category's list through the articles subject. Callers set
 * a mode and stock ids with setGrupStockIds, pick a category with switch, and page with
 * refreshArticles or fetchMoreArticles. These calls all lead to fetchArticlesByIDs, which builds a
 * cursor-based OceanService request. Responses are converted to Article, merged into the category
 * they were requested for, and re-emitted only if that category is still selected. Subscriptions
 * are collected in one CompositeDisposable that onCleared clears.
 */
package com.privovio.laochien.viewModel

import android.liqi.com.library.cmoney.client.model.Article
import android.liqi.com.library.cmoney.client.service.MobileService
import android.liqi.com.library.cmoney.client.service.OceanService
import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.cmoney.client.service.requests.GetArticleRequest
import android.liqi.com.library.cmoney.client.service.requests.OceanArticleRequest
import androidx.lifecycle.ViewModel
import com.github.kittinunf.result.success
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import unnamed.observing

class ForumViewModel : ViewModel() {

    /**
     * Each branch clears the other category's tracked request disposable, then republishes the
     * newly selected category's cached list so the view shows it without a new fetch. If that
     * cache is empty, the init subscriber starts a fetch.
     */
    var currentArticleCategory: Category by observing(Category.HOTTEST) {
        when (this.currentArticleCategory) {
            Category.HOTTEST -> {
                latestArticles.disposable = null
                articles.onNext(hottestArticles.articles)
            }
            Category.LATEST -> {
                hottestArticles.disposable = null
                articles.onNext(latestArticles.articles)
            }
        }
    }

    /**
     * Holds the list for the selected category, and as a BehaviorSubject it replays the last list
     * to each new subscriber. Emitting an empty list here is what starts a fetch.
     */
    val articles = BehaviorSubject.createDefault(arrayListOf<Article>())

    /**
     * Emits true when a fetch starts on an empty cache and false when a response arrives. As a
     * PublishSubject, it gives late subscribers no earlier values.
     */
    val isLoading = PublishSubject.create<Boolean>()

    private val hottestArticles = PaginationArticles(
        category = Category.HOTTEST
    )

    private val latestArticles = PaginationArticles(category = Category.LATEST)

    /**
     * Stays null until setGrupStockIds is called, and fetchArticlesByIDs sends no request while it
     * is null.
     */
    private var stockIdList: List<String>? = null

    private fun currentPaginationArticles(): PaginationArticles {
        return when (currentArticleCategory) {
            Category.HOTTEST -> hottestArticles
            Category.LATEST -> latestArticles
        }
    }

    private val disposable = CompositeDisposable()

    private var mode = Tab.FORUMMAIN

    /**
     * Resets both categories to page 1 and publishes an empty list, so the next response replaces
     * the previous stock set's articles rather than appending to them.
     */
    fun setGrupStockIds(mode: Tab = Tab.FORUMMAIN, ids: List<String>? = null) {
        this.mode = mode
        stockIdList = ids
        hottestArticles.currentPage = 1
        latestArticles.currentPage = 1
        articles.onNext(arrayListOf())
        fetchArticlesByIDs()
    }

    /**
     * The subscriber receives the default empty list at once, so a fetch attempt runs during
     * construction. With stockIdList still null, that attempt returns before any request is sent.
     */
    init {
        // An emptied list triggers a fresh fetch of the current category
        articles.subscribe { articles ->
            if (articles.isEmpty()) {
                fetchArticlesByIDs()
            }
        }.addTo(disposable)
    }

    fun switch(category: Category) {
        currentArticleCategory = category
    }

    /**
     * Resetting only the selected category to page 1 makes its next response replace the cache and
     * restarts its cursor at 0.
     */
    fun refreshArticles() {
        when (currentArticleCategory) {
            Category.HOTTEST -> hottestArticles.currentPage = 1
            Category.LATEST -> latestArticles.currentPage = 1
        }
        fetchArticlesByIDs()
    }

    fun fetchMoreArticles() {
        // Returns while this category still tracks a request, so repeated scroll triggers don't
        // send duplicate page requests.
        if (currentPaginationArticles().isFetching) {
            return
        }
        fetchArticlesByIDs()
    }

    fun like(article: Article) {

        // Without a guid and auth token, the like is dropped silently.
        val guid = UserService.instance.guid ?: return
        val token = UserService.instance.authToken ?: return

        MobileService.instance
            .likeArticle(article.id, guid, token)
            .subscribe { result ->
                result.success {
                    // A false result leaves local state unchanged.
                    if (!it) return@success
                    // Only the selected category's cache is searched, matching by id.
                    val index = currentPaginationArticles().articles.indexOfFirst { it.id == article.id }
                    if (index == -1) return@success
                    // The cached Article is changed in place, and the same list is then re-emitted
                    // so observers redraw it.
                    currentPaginationArticles().articles[index].isLiked = true
                    currentPaginationArticles().articles[index].likeCount += 1
                    articles.onNext(currentPaginationArticles().articles)
                }
            }
            .addTo(disposable)
    }

    /**
     * Replaces the article by id in every cache that holds it, so a change shows in both
     * categories. The published list is re-emitted only for the selected category.
     */
    fun update(article: Article) {
        listOf(hottestArticles, latestArticles).forEach { articles ->
            val index = articles.articles.indexOfFirst { it.id == article.id }
            if (index != -1) {
                articles.articles[index] = article
                if (articles.category == currentArticleCategory) {
                    this.articles.onNext(articles.articles)
                }
            }
        }
    }

    private fun fetchArticlesByIDs() {
        // In group-stock mode, an empty id list leaves nothing to query.
        if (mode == Tab.GROUP_STOCK && stockIdList?.isEmpty() == true) return

        if (currentPaginationArticles().articles.isEmpty()) {
            isLoading.onNext(true)
        }

        // The category and cache are captured here so that a response arriving after a switch
        // still lands in the category it was requested for.
        val category = currentArticleCategory
        val paginationArticles = currentPaginationArticles()

        // Paging is cursor based: page 1 or an empty cache sends 0, and later pages send the id of
        // the last cached article. For example, with 15 latest articles cached on page 2, the
        // request asks for articles following the 15th one's id.
        val scope = when (category) {
            Category.HOTTEST -> {
                if (hottestArticles.currentPage == 1 || hottestArticles.articles.isEmpty()) {
                    OceanArticleRequest.Scope.Popular(0)
                } else {
                    OceanArticleRequest.Scope.Popular(hottestArticles.articles.last().id)
                }
            }
            Category.LATEST -> {
                if (latestArticles.currentPage == 1 || latestArticles.articles.isEmpty()) {
                    OceanArticleRequest.Scope.Latest(0)
                } else {
                    OceanArticleRequest.Scope.Latest(latestArticles.articles.last().id.toLong())
                }
            }
        }

        // Both categories request the same page size of 15 and the same extra fields: images,
        // author, source, like and reply counts, stock tags, and like and collect state.
        val config = OceanArticleRequest.Config(OceanArticleRequest.FromApp.CMONEY).apply {
            setFetchCount(hottestArticles.fetchCount)
            needContentImage()
            needAuthorInfo()
            needArticleFrom()
            needLikeCount()
            needReplyCount()
            needStockTags()
            needIsLike()
            needIsCollected()
        }

        val idList = stockIdList ?: return
        // The tracked disposable is cleared on error, on completion, and after each result, which
        // is what lets isFetching turn false again.
        val fetchDisposable = OceanService.instance.fetchArticle(idList, scope, config)
            .doOnError { paginationArticles.disposable = null }
            .doOnComplete { paginationArticles.disposable = null }
            .subscribe { result ->
                isLoading.onNext(false)
                // Resolved from the captured category, not the current one.
                val articles = when (category) {
                    Category.HOTTEST -> this.hottestArticles
                    Category.LATEST -> this.latestArticles
                }
                result.success {

                    // An empty page leaves the cache and page number unchanged, so the next
                    // fetchMoreArticles call asks with the same cursor again.
                    if (it.isEmpty()) {
                        return@success
                    }

                    val realmArticles = arrayListOf<Article>()
                    it.forEach { oceanArticle ->
                        realmArticles.add(oceanArticle.toArticle())
                    }

                    // Replaces or appends the page and advances the counter. The list is published
                    // only if the user has not switched categories in the meantime.
                    articles.update(realmArticles)
                    if (category == currentArticleCategory) {
                        this.articles.onNext(articles.articles)
                    }
                }
                articles.disposable = null
            }
            .addTo(disposable)
        // Storing the disposable keeps isFetching true until the request ends, and lets a category
        // switch cancel it.
        currentPaginationArticles().disposable = fetchDisposable
    }

    private fun fetchArticles() {

        if (mode == Tab.GROUP_STOCK && stockIdList?.isEmpty() == true) return

        val guid = UserService.instance.guid ?: return
        val token = UserService.instance.authToken ?: return

        if (currentPaginationArticles().articles.isEmpty()) {
            isLoading.onNext(true)
        }

        val category = currentArticleCategory
        val paginationArticles = currentPaginationArticles()

        val scope = when (category) {
            Category.HOTTEST -> {
                val offset = (hottestArticles.currentPage - 1) * hottestArticles.fetchCount
                GetArticleRequest.Scope.Hottest(offset)
            }
            Category.LATEST -> {
                if (latestArticles.currentPage == 1 || latestArticles.articles.isEmpty()) {
                    GetArticleRequest.Scope.Latest(0)
                } else {
                    GetArticleRequest.Scope.Latest(latestArticles.articles.last().id)
                }
            }
        }

        val fetchDisposable = MobileService.instance.getArticles(
            scope,
            currentPaginationArticles().fetchCount,
            guid,
            token
        )
            .doOnError { paginationArticles.disposable = null }
            .doOnComplete { paginationArticles.disposable = null }
            .subscribe { result ->

                isLoading.onNext(false)

                val articles = when (category) {
                    Category.HOTTEST -> this.hottestArticles
                    Category.LATEST -> this.latestArticles
                }
                result.success {

                    if (it.isEmpty()) {
                        return@success
                    }

                    articles.update(it)
                    if (category == currentArticleCategory) {
                        this.articles.onNext(articles.articles)
                    }
                }
                articles.disposable = null
            }
            .addTo(disposable)
        currentPaginationArticles().disposable = fetchDisposable
    }

    override fun onCleared() {
        super.onCleared()
        // Disposes the init subscriber, the like requests and the fetches that are still running.
        disposable.clear()
    }

    /**
     * Holds the state for one category: its cached list, the next page number and the tracked
     * request.
     */
    internal class PaginationArticles(
        val category: Category
    ) {

        /**
         * True while a request disposable is stored. fetchArticlesByIDs sets it, and the request
         * callbacks clear it.
         */
        val isFetching
            get() = disposable != null

        var currentPage = 1

        val fetchCount = 15

        var articles = arrayListOf<Article>()

        // Disposes the running request before it gets replaced
        var disposable: Disposable? by observing(null, {
            disposable?.dispose()
        })

        /**
         * Page 1 swaps in the new list and later pages append to it, and either way the counter
         * advances. For example, after a refresh currentPage is 1, so the first 15 articles
         * replace the cache and currentPage becomes 2, and the next call appends.
         */
        fun update(newArticles: ArrayList<Article>) {
            if (currentPage == 1) {
                articles = newArticles
            } else {
                articles.addAll(newArticles)
            }
            currentPage += 1
        }
    }

    enum class Category {
        HOTTEST,
        LATEST
    }

    /**
     * GROUP_STOCK is the only mode in which an empty id list blocks fetching.
     */
    enum class Tab {
        FORUMMAIN,
        GROUP_STOCK
    }
}
