/*
 * Drives a reply screen for one article: it loads the article's replies, posts replies and likes,
 * and pushes results through three subjects. Construction starts a reply fetch at once, and a
 * successful reply triggers another. All server calls need both the user's guid and auth token,
 * and their subscriptions go into the shared disposable, which onCleared clears.
 */
package com.privovio.laochien.viewModel

import android.liqi.com.library.cmoney.client.model.Article
import android.liqi.com.library.cmoney.client.service.MobileService
import android.liqi.com.library.cmoney.client.service.UserService
import com.privovio.laochien.service.CheckUserAuthOfPostMessageService
import com.privovio.laochien.service.FlurryService
import com.privovio.laochien.view.forum.reply.ReplyArticleFragment
import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

class ReplyArticleViewModel(val article: Article,
                            internal val fromPage: ReplyArticleFragment.FromPage?): BaseViewModel() {

    /**
     * Starts with an empty list, so subscribers get an empty list before the first fetch
     * completes.
     */
    val replyArticlesSubject = BehaviorSubject.createDefault(ArrayList<Article>())
    /**
     * Re-emits an article after its like or reply count has been changed in place.
     */
    val updateReplyArticleSubject = BehaviorSubject.create<Article>()
    /**
     * Emits one true or false for each reply attempt, only to observers subscribed at that moment.
     */
    val replyResultSubject = PublishSubject.create<Boolean>()

    init {
        fetchReplyArticles()
    }

    fun likeArticle(article: Article) {
        // Without a guid or auth token the like is dropped silently, and no result is emitted.
        val guid = UserService.instance.guid ?: return
        val authToken = UserService.instance.authToken ?: return
        MobileService.instance.likeArticle(article.id, guid, authToken)
            .subscribe { result ->
                result.success {
                    // A false result from the server leaves the article untouched and emits
                    // nothing.
                    if (it) {
                        article.isLiked = true
                        article.likeCount += 1
                        updateReplyArticleSubject.onNext(article)

                        if (fromPage == ReplyArticleFragment.FromPage.STOCK_DETAIL) {
                            FlurryService.logEvent("IndividualStocks_Forum_Like")
                        }
                    }
                }
            }.addTo(disposable)
    }

    fun reply(content: String, stockId: String? = null) {
        val guid = UserService.instance.guid
        val authToken = UserService.instance.authToken
        // An explicit stockId takes precedence over the key from the article's own stock info.
        val stockInfoKey = stockId ?: article.getStockInfo()?.key
        if (guid != null && authToken != null && stockInfoKey != null) {
            isLoading().onNext(true)
            // Starts from a single Unit so the reply request is made on the io scheduler, while
            // results are handled on the main thread.
            Observable.just(Unit)
                .observeOn(Schedulers.io())
                .switchMap {
                    MobileService.instance.replyArticle(stockInfoKey, article.id, content, guid, authToken)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    it.success {
                        if (it) {
                            // Loading is not lowered here, because the follow-up fetch raises it
                            // and then lowers it when it finishes.
                            fetchReplyArticles()
                            if (fromPage == ReplyArticleFragment.FromPage.STOCK_DETAIL)
                                FlurryService.logEvent("IndividualStocks_Forum_LeaveComment")
                        } else {
                            isLoading().onNext(false)
                        }
                    }
                    it.failure {
                        isLoading().onNext(false)
                    }
                }
                .subscribe { j ->
                    j.success { replyResultSubject.onNext(it) }
                    j.failure { replyResultSubject.onNext(false) }
                }.addTo(disposable)
        } else {
            // A missing guid, token or stock key reports failure without making any request.
            replyResultSubject.onNext(false)
        }
    }

    override fun onCleared() {
        disposable.clear()
        super.onCleared()
    }

    internal fun fetchReplyArticles() {
        val guid = UserService.instance.guid ?: return
        val authToken = UserService.instance.authToken ?: return
        isLoading().onNext(true)
        // The loading flag is lowered after every result, success or not, but the list and count
        // change only on success.
        MobileService.instance.getReplyArticles(article.id, guid, authToken).subscribe { result ->
            result.success {
                replyArticlesSubject.onNext(it)
                // The reply count is set to the size of the fetched list, so the article stays in
                // step with what is shown.
                article.replyCount = it.size
                updateReplyArticleSubject.onNext(article)
            }

            isLoading().onNext(false)
        }.addTo(disposable)
    }

    fun checkUserAuth(): CheckUserAuthOfPostMessageService.CheckUserAuthResult {
        return CheckUserAuthOfPostMessageService.checkUserAuth()
    }
}
