/*
 * Drives a stock or market forum screen: it keeps the selected stock ID, a paged list of articles
 * and trend-vote info, and publishes them through Rx relays and subjects. Network calls go through
 * MobileService and OceanService, and each subscription is added to the shared disposable. Results
 * update paginationArticles first and then the whole list is re-emitted. init must run before any
 * article method, because paginationArticles is lateinit. Most calls return silently when the
 * stock ID, guid or auth token is missing.
 */
package com.privovio.laochien.viewModel

import android.liqi.com.library.cmoney.client.model.Article
import android.liqi.com.library.cmoney.client.model.AskStockTrend
import android.liqi.com.library.cmoney.client.service.MobileService
import android.liqi.com.library.cmoney.client.service.OceanService
import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.cmoney.client.service.requests.OceanArticleRequest

import com.privovio.laochien.model.PaginationArticles
import com.privovio.laochien.service.CheckUserAuthOfPostMessageService
import com.privovio.laochien.service.FlurryService
import com.privovio.laochien.utils.Enums
import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success
import com.jakewharton.rxrelay2.BehaviorRelay

import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

/**
 * articleFetchType defaults to MarketIndex, and only Stock causes the Flurry like and comment
 * events to be logged.
 */
class StockForumViewModel(private val articleFetchType: Enums.Symbol.TargetType = Enums.Symbol.TargetType.MarketIndex) : BaseViewModel() {

    val stockIDBehaviorRelay: BehaviorRelay<String> = BehaviorRelay.create()
    val articlesSubject: BehaviorSubject<ArrayList<Article>> = BehaviorSubject.create()
    val stockTrendInfoSubject: BehaviorRelay<AskStockTrend> = BehaviorRelay.create()
    val askStockTrendResult: PublishSubject<Boolean> = PublishSubject.create()
    val createArticleResult: PublishSubject<Boolean> = PublishSubject.create()

    private lateinit var paginationArticles: PaginationArticles

    /**
     * Creating paginationArticles before emitting matters, because the filter subscriber runs
     * fetchArticles. BehaviorSubject replays the list that was just emitted, so an empty initial
     * list starts the first fetch at once.
     */
    fun init(){
        stockTrendInfoSubject.accept(AskStockTrend())
        getAskForStockTrendInfo()
        paginationArticles = PaginationArticles()
        articlesSubject.onNext(paginationArticles.articles)
        articlesSubject.filter {
            it.isEmpty()
        }.subscribe {
            fetchArticles()
        }.addTo(disposable)
    }

    /**
     * Replaces the stored article that has the same id and re-emits the list. An id that is not in
     * the list is ignored.
     */
    fun update(article: Article) {
        val index = paginationArticles.articles.indexOfFirst {
            it.id == article.id
        }
        if (index == -1) {
            return
        }

        paginationArticles.articles[index] = article
        articlesSubject.onNext(paginationArticles.articles)
    }

    fun askForStockTrend() {
        val stockID = stockIDBehaviorRelay.value ?: return
        val uid = UserService.instance.guid ?: return
        val authToken = UserService.instance.authToken ?: return
        // The filter drops a reply if the stock ID changed while the request was running, so a
        // vote cannot be reported for the wrong stock.
        MobileService.instance.askForStockTrend(stockID, uid, authToken)
            .filter { stockID == stockIDBehaviorRelay.value }
            .subscribe { result ->
                result.success { pair ->
                    askStockTrendResult.onNext(pair.first)
                    // The trend info is replaced only when the server returns one with the result.
                    // A success with a null second value leaves the current info in place.
                    pair.second?.let {
                        stockTrendInfoSubject.accept(it)
                    }
                }
                result.failure {
                    askStockTrendResult.onNext(false)
                }
            }.addTo(disposable)
    }

    /**
     * Skipped while a fetch is in flight. Clearing first makes the next request start at offset
     * zero, because fetchArticles uses the list size as the offset.
     */
    fun refreshArticles() {
        if (paginationArticles.isFetching()) {
            return
        }
        paginationArticles.clear()
        fetchArticles()
    }

    fun fetchMoreArticles() {
        if (paginationArticles.isFetching()) {
            return
        }
        fetchArticles()
    }

    fun like(article: Article) {
        val uid = UserService.instance.guid ?: return
        val authToken = UserService.instance.authToken ?: return
        MobileService.instance.likeArticle(article.id, uid, authToken)
                .subscribe { result ->

                    result.success { isLiked ->

                        val index = paginationArticles.articles.indexOfFirst {
                            it.id == article.id
                        }

                        // The article may be gone, for example after a refresh cleared the list
                        // while the like request was pending.
                        if(index == -1){
                            return@success
                        }

                        val targetArticle = paginationArticles.articles[index]
                        targetArticle.isLiked = isLiked
                        // The count rises by one only when the server reports liked. Otherwise
                        // isLiked is set and the count is not changed.
                        if(targetArticle.isLiked) {
                            targetArticle.likeCount = targetArticle.likeCount + 1
                        }

                        articlesSubject.onNext(paginationArticles.articles)

                        if(articleFetchType == Enums.Symbol.TargetType.Stock){
                            FlurryService.logEvent("IndividualStocks_Forum_Like")
                        }

                    }

                }.addTo(disposable)
    }

    fun createArticle(content: String) {
        val stockID = stockIDBehaviorRelay.value ?: return
        val uid = UserService.instance.guid ?: return
        val authToken = UserService.instance.authToken ?: return


        // Like askForStockTrend, this ignores replies for a stock that is no longer selected.
        MobileService.instance.createArticle(stockID, content, uid, authToken)
                .filter { stockID == stockIDBehaviorRelay.value }
                .subscribe { result ->
                    result.success { success ->
                        createArticleResult.onNext(success)
                        if (success) {
                            // On success the list reloads from the first page so the new post can
                            // appear. The reload does not happen if a fetch is already running.
                            refreshArticles()
                            if(articleFetchType == Enums.Symbol.TargetType.Stock){
                                FlurryService.logEvent("IndividualStocks_Forum_LeaveComment")
                            }
                        }
                    }
                }.addTo(disposable)
    }

    fun checkUserAuth(): CheckUserAuthOfPostMessageService.CheckUserAuthResult {
        return CheckUserAuthOfPostMessageService.checkUserAuth()
    }

    fun getAskForStockTrendInfo() {
        val stockID = stockIDBehaviorRelay.value ?: return
        val uid = UserService.instance.guid ?: return
        val authToken = UserService.instance.authToken ?: return

        MobileService.instance.getAskStockTrendInfo(stockID, uid, authToken)
                .subscribe { result ->
                    result.success {
                        stockTrendInfoSubject.accept(it)
                    }
                }.addTo(disposable)
    }

    private fun fetchArticles() {
        val stockID = stockIDBehaviorRelay.value ?: return
        // The offset is the number of articles already loaded. For example, with 20 loaded,
        // Popular(20) asks for the batch after those 20.
        val scope = OceanArticleRequest.Scope.Popular(paginationArticles.articles.size)
        val fromApp = OceanArticleRequest.FromApp.CMONEY
        val configure = OceanArticleRequest.Config(fromApp).apply {
            setFetchCount(paginationArticles.fetchCount)
            needContentImage()
            needAuthorInfo()
            needArticleFrom()
            needLikeCount()
            needReplyCount()
            needStockTags()
            needIsLike()
            needIsCollected()
        }

        // This local val shadows the view model's disposable, which is why the addTo below names
        // this.disposable.
        val disposable = OceanService.instance
                .fetchArticle(arrayListOf(stockID), scope, configure)
                .doOnError { paginationArticles.disposable = null }
                .doOnComplete { paginationArticles.disposable = null }
                .subscribe { result ->
                    result.success {
                        // An empty reply leaves the list unchanged and does not re-emit it, but
                        // currentPage still advances.
                        if (it.isNotEmpty()) {
                            val articles = ArrayList<Article>()
                            it.forEach { articleInfo ->
                                articles.add(articleInfo.toArticle())
                            }

                            paginationArticles.update(articles)
                            articlesSubject.onNext(paginationArticles.articles)
                        }
                        paginationArticles.currentPage++
                    }
                    // Clearing here and in doOnError or doOnComplete marks the request as finished
                    // however it ends, so refresh and fetch-more are allowed again.
                    paginationArticles.disposable = null
                }
                .addTo(this.disposable)

        // Storing the subscription marks a request as in flight, which is what the isFetching
        // checks in refreshArticles and fetchMoreArticles consult.
        paginationArticles.disposable = disposable
    }

}
