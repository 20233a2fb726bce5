/*
 * Backs a club screen for the channel `communityId`. On creation it checks membership, joins when
 * needed and publishes whether the user has club access. It then loads the channel manager and
 * only after that triggers the first page fetch. Pages come through `pageModel`, whose source
 * fetches the latest articles, attaches their comments, and drops any article whose id is in
 * `announcementIds`. Announcements load separately into `relayAnnouncements`. User actions either
 * patch cached lists in place or reload them, and every subscription is added to `disposable`.
 */
package com.privovio.laochien.view.club

import android.liqi.com.library.cmoney.client.model.ArticleInfo
import android.liqi.com.library.cmoney.client.model.ChannelManager
import android.liqi.com.library.cmoney.client.service.MobileService
import android.liqi.com.library.cmoney.client.service.OceanService
import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.cmoney.client.service.requests.ArticleCommentsPacket
import android.liqi.com.library.cmoney.client.service.requests.ChannelManagerRequest
import android.liqi.com.library.cmoney.client.service.requests.JoinClubRequest
import android.liqi.com.library.cmoney.client.service.requests.OceanChannelLatestArticleRequest
import android.util.Log
import androidx.collection.arrayMapOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.privovio.laochien.service.CheckUserAuthOfPostMessageService
import com.privovio.laochien.utils.PageModel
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

class ClubViewModel(val communityId: Long) : BaseViewModel() {

    /**
     * Mirrors `pageModel.relayIsLoading` through the subscription set up in init.
     */
    val relayIsLoading = BehaviorRelay.createDefault<Boolean>(false)

    /**
     * Set to true while a reply request is in flight and back to false when the reply finishes.
     */
    val relayIsAllPageLoading = BehaviorRelay.createDefault<Boolean>(false)

    /**
     * Has no initial value, so subscribers see nothing until `pageModel.relayPage` emits its first
     * page.
     */
    val relayClubModels = BehaviorRelay.create<List<ClubModel>>()

    val relayChannelManager = BehaviorRelay.create<ChannelManager>()

    val pageModel = PageModel<ClubModel>()

    /**
     * Has no initial value until the membership check or the join attempt in init has answered.
     */
    val relayHasClubAuth = BehaviorRelay.create<Boolean>()

    /**
     * Starts as an empty string, so subscribers get "" before any real message.
     */
    val relayToast = BehaviorRelay.createDefault<String>("")

    val relayAnnouncements = BehaviorRelay.create<List<ClubModel>>()

    /**
     * Holds the ids of the current announcements; the page source switchMaps on this relay, so
     * each new set re-filters the latest fetched page.
     */
    var announcementIds = BehaviorRelay.createDefault<Set<Long>>(setOf())

    init {
        // Must be assigned before any `fetchData` call; the first fetch happens only later, inside
        // the join chain below.
        pageModel.apiFactory = (object : PageModel.APIFactory<ClubModel>() {
            // `basedId` is the cursor from `fetchLastID`, and each request asks for 20 articles
            // after it.
            override fun sourceArrayList(basedId: Long): Observable<Result<ArrayList<ClubModel>, FuelError>> {
                // Missing credentials become empty strings here rather than aborting the request.
                val guid = UserService.instance.guid ?: ""
                val authToken = UserService.instance.authToken ?: ""
                // Each `need...` call asks the server to fill that field of the returned
                // `ArticleInfo`.
                val needInfo = OceanChannelLatestArticleRequest.NeedInfo().apply {
                    needTitle()
                    needContentImage()
                    needContentUrl()
                    needAuthorInfo()
                    needAuthorLevel()
                    needAuthorDiamondInfo()
                    needLikeCount()
                    needReplyCount()
                    needFollowedAuthor()
                    needIsLike()
                    needSourceUrl()
                    needArticleFrom()
                    needStockTags()
                    needLocationChannelInfo()
                }
                // `switchMap` drops an unfinished comments request when a newer article result
                // arrives.
                return OceanService.instance.getChannelLatestArticle(guid, authToken, listOf(communityId), basedId, 20, needInfo).switchMap {
                    // `component1()` is null when the article request failed; that case yields an
                    // empty page instead of an error.
                    it.component1()?.let { articleInfo ->
                        OceanService.instance.getRelevantComments(articleInfo.map { it.articleId }).map { result ->
                            when (result) {
                                is Result.Success -> {
                                    // Maps article id to its comment packet; articles without an
                                    // entry get an empty comment list.
                                    val commentPacketMap = result.get()
                                    // When comments loaded, only articles with non-empty content
                                    // are kept.
                                    val clubArray = articleInfo.filter { it.content.isNotEmpty() }.map { info ->
                                        ClubModel(info, commentPacketMap[info.articleId]?.comments ?: emptyList())
                                    }
                                    Result.of<ArrayList<ClubModel>, FuelError> { ArrayList(clubArray) }
                                }
                                is Result.Failure -> {
                                    // When the comments request fails, every article is kept, each
                                    // with no comments.
                                    val clubArray = articleInfo.map { info ->
                                        ClubModel(info, emptyList())
                                    }
                                    Result.of<ArrayList<ClubModel>, FuelError> { ArrayList(clubArray) }
                                }
                            }
                        }
                    } ?: Observable.just(Result.of<ArrayList<ClubModel>, FuelError> { ArrayList<ClubModel>() })
                }.switchMap {
                    // Announcements are listed separately, so they are dropped from the page list
                    announcementIds.map { announcements ->
                        it.component1()?.also {
                            // Sets the flag on the model objects themselves, so a model stays
                            // marked even after a later id set no longer contains it.
                            it.forEach {  model ->
                                if (announcements.contains(model.articleInfo.articleId)) {
                                    model.isAnnouncements = true
                                }
                            }
                        }
                        // For example, a page with ids [5, 4, 3] and announcement ids {4} yields
                        // [5, 3]. A failed result yields an empty list.
                        Result.of<ArrayList<ClubModel>, FuelError> { it.component1()?.filter { it.isAnnouncements == false }?.toCollection(ArrayList()) ?: ArrayList(emptyList()) }
                    }
                }
            }

            // The next page starts after the last cached item. An empty cache returns null.
            override fun fetchLastID(storage: List<ClubModel?>): Long? {
                return storage.lastOrNull()?.articleInfo?.articleId
            }

        })

        // Forwards every page list the paging model publishes.
        pageModel.relayPage.subscribe {
            relayClubModels.accept(it)
        }.addTo(disposable)

        pageModel.relayIsLoading.subscribe {
            relayIsLoading.accept(it)
        }.addTo(disposable)

        // Join the club first when the user is not a member yet
        OceanService.instance.checkHasJoinedClub(channelId = communityId).switchMap {
            // Defaults to true, so a failed membership check also leads to a join attempt.
            var checkState = true
            if (it is Result.Success) {
                // A successful check returning true means the user is already a member, so no join
                // is sent.
                checkState = !it.value
            }

            if (checkState == true) {
                // `doOnNext` passes the join result on unchanged; the next step ignores it either
                // way.
                OceanService.instance.joinClub(channelId = communityId).doOnNext {
                    it.success {
                        when (it) {
                            // These three positions, and a failed join, mean the user has no club
                            // access.
                            JoinClubRequest.MemberPosition.NAVER_JOINED,
                            JoinClubRequest.MemberPosition.IN_BLACK_LIST,
                            JoinClubRequest.MemberPosition.LEAVE -> {
                                relayHasClubAuth.accept(false)
                            }
                            else -> {
                                relayHasClubAuth.accept(true)
                            }
                        }
                    }
                    it.failure {
                        relayHasClubAuth.accept(false)
                    }
                }
            }
            else Observable.just(Unit).doOnNext { relayHasClubAuth.accept(true) }

        }.switchMap {
            // The channel manager is requested whatever the access outcome was.
            OceanService.instance.getChannelManager(communityId, ChannelManagerRequest.NeedInfoBuilder().apply {
                needImage()
            })
        }.doOnNext {
            it.success {
                relayChannelManager.accept(it)
            }
            // The first page load waits for this point, so it runs even when the manager request
            // failed.
            pageModel.fetchData(isRefresh = true)
        }.subscribe().addTo(disposable)

        // Runs alongside the join chain. Until it publishes ids, the page filter uses the empty
        // default set.
        fetchAnnouncements()
    }

    /**
     * Loads the announcement articles and their comments, and publishes both the models and their
     * id set.
     */
    private fun fetchAnnouncements() {
        val guid = UserService.instance.guid ?: ""
        val authToken = UserService.instance.authToken ?: ""

        // A failed announcements request is treated as no announcements.
        OceanService.instance.readAnnouncements(guid, authToken, communityId).map {
            it.component1() ?: arrayListOf()
        }.switchMap { announcements ->
            announcements.map { it.article.articleId }.let {
                // With no announcements, the ids are cleared and the comments request is skipped.
                if (it.isEmpty()) {
                    announcementIds.accept(setOf())
                    Observable.just(arrayListOf<ClubModel>())
                }
                else {
                    OceanService.instance.getRelevantComments(it).map {
                        // If the comments request fails, announcements are still shown, just with
                        // no comments.
                        it.component1() ?: arrayMapOf<Long, ArticleCommentsPacket>()
                    }.map { commentPacketMap ->
                        ArrayList<ClubModel>().also { clubModels ->
                            val announcementsIds = mutableSetOf<Long>()
                            announcements.forEach { clubAnnouncements ->

                                clubModels.add(ClubModel(
                                        articleInfo = clubAnnouncements.article,
                                        comments = commentPacketMap[clubAnnouncements.article.articleId]?.comments ?: emptyList(),
                                        isAnnouncements = true
                                ))

                                announcementsIds.add(clubAnnouncements.article.articleId)
                            }

                            // Publishing the ids re-runs the page filter, so these articles leave
                            // the main list.
                            announcementIds.accept(announcementsIds)
                        }
                    }
                }
            }
        }.subscribe({
            relayAnnouncements.accept(it)
        }, {
            // Any stream error clears the announcement list shown to subscribers.
            relayAnnouncements.accept(emptyList())
        }).addTo(disposable)
    }

    /**
     * Reloads both lists. Each call adds another announcements subscription to `disposable`.
     */
    fun refresh() {
        fetchAnnouncements()
        fetchData(true)
    }

    /**
     * Returns without a request when the user has no guid or token.
     */
    fun likeArticle(articleInfo: ArticleInfo, successCallback: () -> Unit) {
        val guid = UserService.instance.guid ?: return
        val token = UserService.instance.authToken ?: return

        MobileService.instance.likeArticle(
                articleInfo.articleId.toInt(),
                guid = guid,
                authToken = token).subscribe {
            it.success {
                // Updates the caller's `ArticleInfo` in place and then invokes the callback. A
                // failed request changes nothing.
                articleInfo.likeCount += 1
                articleInfo.isLiked = true
                successCallback.invoke()
            }
        }.addTo(disposable)
    }

    /**
     * Only logs the outcome; no state or relay is touched.
     */
    fun impeachArticle(articleId: Long, reason:String){
        OceanService.instance.impeachArticle(articleId,reason).subscribe {
            it.success {
                Log.d("DiscussReply","impeach success");
            }
            it.failure {
                Log.d("DiscussReply","impeach failure");
            }
        }
            .addTo(disposable);
    }

    /**
     * Refetches from the first page only when the server confirms deletion. Errors are ignored.
     */
    fun deleteArticle(articleId: Int) {
        val guid = UserService.instance.guid ?: return
        val authToken = UserService.instance.authToken ?: return
        OceanService.instance.deleteArticle(
            articleId,
            guid,
            authToken
        ).map {
            it.component1() ?: false
        }.subscribe({ isDeleted ->
            if (isDeleted) {
                pageModel.fetchData(true)
            }

        }, {

        }).addTo(disposable)
    }

    /**
     * `refresh` = true restarts paging from the top; false loads the next page.
     */
    fun fetchData(refresh: Boolean) {
        pageModel.fetchData(refresh)
    }

    /**
     * Posts a text reply to a page article, then bumps that article's reply count in the cached
     * page.
     */
    fun reply(content: String, articleInfo: ArticleInfo) {
        val guid = UserService.instance.guid ?: return
        val authToken = UserService.instance.authToken ?: return

        relayIsAllPageLoading.accept(true)

        // The request itself is subscribed on the io scheduler; results are handled on the main
        // thread.
        Observable.just(Unit).observeOn(Schedulers.io()).switchMap {
            MobileService.instance.replyArticle(
                    stockID = "",
                    articleID = articleInfo.articleId.toInt(),
                    content = content,
                    guid = guid,
                    authToken = authToken,
                    imagePath = null)
        }.observeOn(AndroidSchedulers.mainThread()).subscribe({
            it.success {
                // Replaces the matching cached model with a copy that has `replyCount` + 1 and an
                // empty `leaveMsg`. For example, 3 replies become 4.
                pageModel.modifyCached {
                    // Assumes the cached list can be cast to a mutable list.
                    val modifyArray = it as MutableList<ClubModel>
                    val index = modifyArray.indexOfFirst { it.articleInfo.articleId == articleInfo.articleId }
                    if (index != -1) {
                        val replyCount = modifyArray[index].articleInfo.replyCount
                        modifyArray[index] = modifyArray[index].copy(articleInfo = modifyArray[index].articleInfo.copy(replyCount = replyCount + 1),
                                leaveMsg = "")
                    }

                    return@modifyCached modifyArray
                }
            }

            // Runs after both a successful and a failed `Result`.
            relayIsAllPageLoading.accept(false)
        },{
            Log.e("ClubViewModel",it.localizedMessage)
        }).addTo(disposable)
    }

    /**
     * Same reply flow as `reply`, but it patches `relayAnnouncements` instead of the paged cache.
     */
    fun replyAnnouncement(content: String, articleInfo: ArticleInfo) {


        val guid = UserService.instance.guid ?: return
        val authToken = UserService.instance.authToken ?: return

        relayIsAllPageLoading.accept(true)

        Observable.just(Unit).observeOn(Schedulers.io()).switchMap {
            MobileService.instance.replyArticle(
                    stockID = "",
                    articleID = articleInfo.articleId.toInt(),
                    content = content,
                    guid = guid,
                    authToken = authToken,
                    imagePath = null)
        }.observeOn(AndroidSchedulers.mainThread()).map {
            // Turns a failed `Result` into a stream error so the error handler clears the loading
            // state. A result with neither value nor error gets a generic exception.
            it.component1() ?: throw (it.component2() ?: Exception("replyArticle error"))
        }.subscribe({ _ ->
            val modifyArray = relayAnnouncements.value!!.toMutableList()
            // Looks up the replied announcement by article id in the current announcement list.
            val index = modifyArray.indexOfFirst { it.articleInfo.articleId == articleInfo.articleId }
            if (index != -1) {
                val replyCount = modifyArray[index].articleInfo.replyCount
                modifyArray[index] = modifyArray[index].copy(articleInfo = modifyArray[index].articleInfo.copy(replyCount = replyCount + 1),
                        leaveMsg = "")
            }
            else {
                // If the announcement is no longer listed, loading ends and nothing is emitted.
                relayIsAllPageLoading.accept(false)
                return@subscribe
            }

            // Emits a new list, so subscribers see the changed reply count.
            relayAnnouncements.accept(modifyArray)

            relayIsAllPageLoading.accept(false)
        },{
            Log.e("ClubViewModel",it.localizedMessage)
            relayIsAllPageLoading.accept(false)
        }).addTo(disposable)
    }

    /**
     * `isSet` chooses between creating and removing the announcement for this channel.
     */
    fun setOrCancelAnnouncement(articleId: Int, isSet: Boolean) {
        val guid = UserService.instance.guid ?: return
        val authToken = UserService.instance.authToken ?: return

        if (isSet) {
            OceanService.instance.createAnnouncements(guid, authToken, communityId, articleId).subscribe { result ->
                result.success {
                    // Only a true server answer shows the toast and reloads announcements and the
                    // page. False results and failures are ignored.
                    if (it) {
                        relayToast.accept("設定公告成功")
                        refresh()
                    }
                }
                result.failure {
                }

            }.addTo(disposable)
        } else {
            OceanService.instance.removeAnnouncements(guid, authToken, communityId, articleId).subscribe { result ->
                result.success {
                    if (it) {
                        // Same handling as the create branch, with its own toast text.
                        relayToast.accept("移除公告成功")
                        refresh()
                    }
                }
                result.failure {
                }

            }.addTo(disposable)
        }
    }

    /**
     * Delegates to the service's static check; it does not use this view model's state.
     */
    fun checkUserAuth(): CheckUserAuthOfPostMessageService.CheckUserAuthResult {
        return CheckUserAuthOfPostMessageService.checkUserAuth()
    }

    /**
     * Lets `ViewModelProvider` build a `ClubViewModel` with its constructor argument.
     */
    class Factory(private val communityId: Long) : ViewModelProvider.NewInstanceFactory() {

        override fun <T : ViewModel?> create(modelClass: Class<T>): T {
            // Returns a `ClubViewModel` for any requested class, through an unchecked cast.
            return ClubViewModel(communityId) as T
        }
    }
}
