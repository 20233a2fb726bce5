/*
 * Manages the reply thread of one article. It loads the replies as soon as it is built, then lets
 * the screen like, reply to, report and delete posts through network services, pushing each
 * outcome out on subjects and relays. Every action except reporting first reads the user's guid
 * and auth token, and returns before any request if either is missing. Replying and deleting both
 * finish by refetching the replies, so replyArticlesSubject stays the one list the screen renders.
 * Each subscription is added to disposable.
 */
package com.privovio.laochien.view.club

import android.liqi.com.library.cmoney.client.model.Article
import android.liqi.com.library.cmoney.client.model.ArticleInfo
import android.liqi.com.library.cmoney.client.service.MobileService
import android.liqi.com.library.cmoney.client.service.OceanService
import android.liqi.com.library.cmoney.client.service.UserService
import android.util.Log

import com.privovio.laochien.service.CheckUserAuthOfPostMessageService
import com.privovio.laochien.viewModel.BaseViewModel
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.result.Result
import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success
import com.jakewharton.rxrelay2.BehaviorRelay

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

import java.util.ArrayList

class ClubReplyViewModel(val article: Article) : BaseViewModel() {
    /**
     * Starts with an empty list so subscribers get a value before the first fetch returns. Each
     * successful fetch replaces the whole list.
     */
    val replyArticlesSubject: BehaviorSubject<ArrayList<Article>> =
            BehaviorSubject.createDefault(arrayListOf())

    /**
     * Carries one article whose like state changed, rather than the whole list.
     */
    val updateReplyArticleSubject: BehaviorSubject<Article> = BehaviorSubject.create()

    /**
     * Emits false when credentials are missing or the request fails; otherwise emits the server's
     * success flag.
     */
    val replyResultSubject: PublishSubject<Boolean> = PublishSubject.create()

    /**
     * Fires only after a successful delete of a NORMAL_POST.
     */
    val subjectPopEvent: PublishSubject<Unit> = PublishSubject.create()

    val subjectToastMsg: PublishSubject<String> = PublishSubject.create()

    /**
     * Only reply sets this to true. fetchReplyArticles or a failed reply sets it back to false.
     */
    val relayIsLoading: BehaviorRelay<Boolean> = BehaviorRelay.createDefault(false)

    var openFrom: OpenDiscussReplyFragmentFrom = OpenDiscussReplyFragmentFrom.NONE

    init {
        /**
         * 抓回復文章
         */
        fetchReplyArticles()
    }

    /**
     * Mutates the passed article in place. A failed request is ignored, and only a true result
     * bumps the count and emits. Example: likeCount 4 becomes 5 when the server returns true.
     */
    fun likeArticle(article: Article, isClickFromReplier: Boolean) {
        val guid = UserService.instance.guid ?: return
        val token = UserService.instance.authToken ?: return

        // 如果已經按讚過就不會在 call like api
        if (article.isLiked) return

        MobileService.instance
                .likeArticle(article.id, guid, token)
                .subscribe { result: Result<Boolean, FuelError> ->
                    result.success {
                        article.isLiked = it
                        if (article.isLiked) {
                            article.likeCount++
                            updateReplyArticleSubject.onNext(article)
                        }
                    }

                }.addTo(disposable)
    }

    fun reply(content: String, imagePath: String? = null) {
        val guid = UserService.instance.guid ?: run {
            replyResultSubject.onNext(false)
            return
        }
        val token = UserService.instance.authToken ?: run {
            replyResultSubject.onNext(false)
            return
        }
        // If the article has no stock info, a StockInfo built from empty strings supplies the key,
        // so the request is still sent.
        val stockInfo = article.getStockInfo() ?: Article.StockInfo("", "")

        relayIsLoading.accept(true)
        // Starting from just(Unit) and moving to the io scheduler keeps the request off the main
        // thread. Results return on the main thread before touching the relay or the subjects.
        Observable.just(Unit)
                .observeOn(Schedulers.io())
                .switchMap {
                    MobileService.instance.replyArticle(
                            stockInfo.key, article.id, content, guid, token, imagePath)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    // After a successful reply, loading stays on until fetchReplyArticles clears
                    // it. That way the indicator covers both the reply and the reload.
                    it.success { success ->
                        if (success) {
                            fetchReplyArticles()
                        } else {
                            relayIsLoading.accept(false)
                        }
                    }
                    it.failure {
                        relayIsLoading.accept(false)
                    }
                }
                .subscribe { result ->
                    result.success { success ->
                        replyResultSubject.onNext(success)
                    }
                    // A transport failure is reported the same way as a rejected reply.
                    result.failure {
                        replyResultSubject.onNext(false)
                    }
                }.addTo(disposable)
    }

    /**
     * Needs no credentials. The outcome is only logged, and nothing is emitted to the screen.
     */
    fun impeachArticle(articleId: Long, reason: String) {
        OceanService.instance.impeachArticle(articleId, reason)
                .subscribe { result ->
                    result.success {
                        Log.d("DiscussReply", "impeach success")
                    }
                    result.failure {
                        Log.d("DiscussReply", "impeach failure")
                    }
                }
                .addTo(disposable)
    }

    /**
     * Clears loading whether the fetch succeeds or fails. It also writes the reply count back to
     * the parent article, so 3 fetched replies set replyCount to 3.
     */
    private fun fetchReplyArticles() {
        val guid = UserService.instance.guid ?: return
        val token = UserService.instance.authToken ?: return

        MobileService.instance
                .getReplyArticles(article.id, guid, token)
                .subscribe { result ->
                    result.success { articles ->
                        replyArticlesSubject.onNext(articles)
                        article.replyCount = articles.size
                    }
                    relayIsLoading.accept(false)
                }.addTo(disposable)
    }

    /**
     * A true result refreshes the list. A false result and a request failure both emit the same
     * toast text.
     */
    fun deleteArticle(articleId: Int, type: ArticleInfo.ArticleType) {
        val guid = UserService.instance.guid ?: return
        val token = UserService.instance.authToken ?: return

        OceanService.instance
                .deleteArticle(articleId, guid, token)
                .subscribe { result ->
                    result.success {
                        if (it) {
                            fetchReplyArticles()

                            if (type == ArticleInfo.ArticleType.NORMAL_POST) {
                                subjectPopEvent.onNext(Unit)
                            }
                        } else {
                            subjectToastMsg.onNext("刪除失敗")
                        }
                    }
                    result.failure {
                        subjectToastMsg.onNext("刪除失敗")
                    }
                }.addTo(disposable)
    }

    /**
     * Delegates straight to the service and keeps no state here.
     */
    fun checkUserAuth(): CheckUserAuthOfPostMessageService.CheckUserAuthResult {
        return CheckUserAuthOfPostMessageService.checkUserAuth()
    }
}
