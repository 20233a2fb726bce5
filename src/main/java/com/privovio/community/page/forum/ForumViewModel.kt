/*
 * Holds the forum screen's state for one user and channel, and passes each user action to the
 * repository. Most actions launch a coroutine in viewModelScope and pass dealForumPage as the
 * callback. That callback switches to the main thread and publishes the rebuilt page to forumPage,
 * or a CommunityError to error. Deleting and reporting answer through their own one-shot events
 * instead. The channel is read from shared preferences on each call, so the only order needed is
 * that the screen observes the streams before acting on them.
 */
package com.privovio.community.page.forum

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.privovio.community.model.forum.ForumRepository
import com.privovio.community.source.CommunityError
import com.privovio.community.utils.CommunitySharedPreferences
import com.privovio.community.utils.Event
import com.privovio.community.utils.MutableEvent
import com.privovio.community.variable.Community
import com.privovio.community.variable.User
import com.privovio.community.variable.forum.CommunityForumPage
import com.privovio.community.variable.forum.ImpeachReason
import com.privovio.community.variable.forum.post.ForumPost
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 討論區：載入、分頁、按讚、展開、刪除與檢舉貼文
 */
class ForumViewModel(
    val user: User,
    private val sharedPreferences: CommunitySharedPreferences,
    private val repository: ForumRepository
) : ViewModel() {

    /**
     * Replaced whole by each successful page result from dealForumPage or deletePost. Nothing is
     * merged here.
     */
    private val _forumPage by lazy { MutableLiveData<CommunityForumPage>() }
    val forumPage: LiveData<CommunityForumPage> = _forumPage

    /**
     * Written only when the join check yields a value, so a failed check keeps the last known
     * state.
     */
    private val _isJoin by lazy { MutableLiveData<Boolean>() }
    val isJoin: LiveData<Boolean> = _isJoin

    /**
     * True only while fetchLatestForumPage is running. The other loads do not touch it.
     */
    private val _isLoading by lazy { MutableLiveData<Boolean>() }
    val isLoading: LiveData<Boolean> = _isLoading

    private val _error by lazy { MutableEvent<CommunityError>() }
    val error: Event<CommunityError> = _error

    /**
     * Carries the id of the deleted post. It is set only after forumPage already holds the page
     * without it.
     */
    private val _deletePostSuccess by lazy { MutableEvent<Long>() }
    val deletePostSuccess: Event<Long> = _deletePostSuccess

    private val _deletePostError by lazy { MutableEvent<Throwable>() }
    val deletePostError: Event<Throwable> = _deletePostError

    private val _impeachSuccess by lazy { MutableEvent<Unit>() }
    val impeachSuccess: Event<Unit> = _impeachSuccess

    private val _impeachError by lazy { MutableEvent<Throwable>() }
    val impeachError: Event<Throwable> = _impeachError

    /**
     * The base id of the older-posts fetch still running; the same page is not asked for twice.
     */
    private var fetchingOldBaseId: Long? = null

    /**
     * Read on each access, so a channel changed in preferences applies from the next call.
     */
    private val channelId: Long
        get() = sharedPreferences.communityChannelId

    /**
     * Checks that the user has joined the forum, then loads its newest posts. A failed join check
     * still loads the page, which falls back to the cache.
     */
    fun fetchLatestForumPage() {
        _isLoading.value = true
        viewModelScope.launch {
            val apiParam = user.toMemberApiParam()
            // getOrNull turns a failed check into null. Only an explicit false stops the page load
            // below.
            val isJoin = repository.isJoinForum(apiParam, channelId).getOrNull()
            isJoin?.let { _isJoin.value = it }
            if (isJoin == false) {
                _isLoading.value = false
                return@launch
            }
            // Loads with LATEST_BASE_ID (0) and FETCH_COUNT (20). The repository hands the outcome
            // to dealForumPage.
            repository.getForumPage(apiParam, channelId, LATEST_BASE_ID, FETCH_COUNT, ::dealForumPage)
            // Cleared only after getForumPage returns, so the spinner covers both the join check
            // and the page load.
            _isLoading.value = false
        }
    }

    fun fetchOldPosts(baseId: Long) {
        // A second call for the same base id while the first is still running is dropped. For
        // example, two scroll events both asking for 500 start only one request. A different base
        // id goes ahead and takes over the marker.
        if (fetchingOldBaseId == baseId) return
        fetchingOldBaseId = baseId
        viewModelScope.launch {
            repository.getOldForumPosts(user.toMemberApiParam(), channelId, baseId, FETCH_COUNT, ::dealForumPage)
            // Reset once the call returns, so the same base id can be asked for again later.
            fetchingOldBaseId = null
        }
    }

    fun refreshDataFromCache() {
        viewModelScope.launch { repository.getCachePage(::dealForumPage) }
    }

    fun refreshDataFromDetail(post: ForumPost) {
        // Merges the post as returned by the detail screen into the cache, then republishes the
        // page through dealForumPage.
        viewModelScope.launch { repository.updateCache(listOf(post), ::dealForumPage) }
    }

    fun fetchSingleArticle(postId: Long) {
        viewModelScope.launch { repository.fetchDetail(user.toMemberApiParam(), postId, ::dealForumPage) }
    }

    fun refreshUserRanking(community: Community) {
        viewModelScope.launch {
            // The owner and supervisors feed the rank map that drives the ranking badge on each
            // author.
            repository.updateUserRankMap(community.owner, community.supervisors, ::dealForumPage)
        }
    }

    fun expandPost(post: ForumPost) {
        viewModelScope.launch { repository.expandForumPost(post, ::dealForumPage) }
    }

    /**
     * A post the user already likes is left as it is.
     */
    fun likePost(post: ForumPost) {
        if (post.footer.likeIsHighlight) return
        viewModelScope.launch { repository.likePost(user.toMemberApiParam(), post, ::dealForumPage) }
    }

    fun deletePost(post: ForumPost) {
        viewModelScope.launch {
            // The callback switches to Main itself, because LiveData values may only be set on the
            // main thread. On success the new page is published before the success event.
            repository.deletePost(user.toMemberApiParam(), post.id) { result ->
                withContext(Dispatchers.Main) {
                    result.onSuccess {
                        _forumPage.value = it
                        _deletePostSuccess.value = post.id
                    }.onFailure { _deletePostError.value = it }
                }
            }
        }
    }

    fun impeachPost(post: ForumPost, reason: ImpeachReason) {
        viewModelScope.launch {
            // impeachPost returns its Result directly. viewModelScope runs on the main dispatcher,
            // so both events are set here without switching.
            repository.impeachPost(user.toMemberApiParam(), post.id, reason)
                .onSuccess { _impeachSuccess.value = Unit }
                .onFailure { _impeachError.value = it }
        }
    }

    /**
     * Shared callback for page results. Only CommunityError failures reach error; any other
     * throwable is ignored.
     */
    private suspend fun dealForumPage(result: Result<CommunityForumPage>) {
        withContext(Dispatchers.Main) {
            result.onSuccess { _forumPage.value = it }
                .onFailure { throwable -> (throwable as? CommunityError)?.let { _error.value = it } }
        }
    }

    companion object {
        /**
         * Base id used for the first page. Older pages use the base id passed to fetchOldPosts.
         */
        private const val LATEST_BASE_ID = 0L
        private const val FETCH_COUNT = 20
    }
}
