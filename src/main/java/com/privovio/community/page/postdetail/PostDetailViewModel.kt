/*
 * Holds the detail state of one forum post for a screen. Each public action launches a coroutine
 * in viewModelScope and hands the repository a suspend callback. That callback switches to the
 * main thread, writes any successful PostDetail into the shared postDetail LiveData, and routes a
 * failure to the error event for that action. DetailDefaultException failures are dropped
 * silently. Only successful replies and post likes set hasDoSomethingWithPost, and onCleared
 * passes the teardown on to the repository.
 */
package com.privovio.community.page.postdetail

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.privovio.community.model.postdetail.DetailDefaultException
import com.privovio.community.model.postdetail.PostDetailRepository
import com.privovio.community.utils.Event
import com.privovio.community.utils.MutableEvent
import com.privovio.community.variable.Community
import com.privovio.community.variable.User
import com.privovio.community.variable.forum.post.ForumPost
import com.privovio.community.variable.postdetail.PostDetail
import com.privovio.community.variable.postdetail.Reply
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * forumPost may be null; only fetchDetail reads it, and in that case it does nothing.
 */
class PostDetailViewModel internal constructor(val user: User,
                           private val repository: PostDetailRepository,
                           private val forumPost: ForumPost?)
    : ViewModel() {

    /**
     * Becomes true after a successful reply or post like and is never set back to false in this
     * class.
     */
    var hasDoSomethingWithPost = false
    /**
     * Every deal callback writes to this one LiveData, so the latest successful result of any
     * action replaces what the screen shows.
     */
    private val _postDetail by lazy { MutableLiveData<PostDetail>() }
    val postDetail: LiveData<PostDetail> = _postDetail

    /**
     * Each action has its own error event, so observers can tell which request failed.
     */
    private val _fetchDetailError by lazy { MutableEvent<Throwable>() }
    val fetchDetailError: Event<Throwable> = _fetchDetailError

    private val _expandError by lazy { MutableEvent<Throwable>() }
    val expandError: Event<Throwable> = _expandError

    private val _likeReplyError by lazy { MutableEvent<Throwable>() }
    val likeReplyError: Event<Throwable> = _likeReplyError

    private val _replyPostError by lazy { MutableEvent<Throwable>() }
    val replyPostError: Event<Throwable> = _replyPostError

    private val _likePostError by lazy { MutableEvent<Throwable>() }
    val likePostError: Event<Throwable> = _likePostError

    private val _replyResult by lazy { MutableLiveData<Boolean>() }
    val replyResult: LiveData<Boolean> = _replyResult

    private val _updateUserRankError by lazy { MutableEvent<Throwable>() }
    val updateUserRankError: Event<Throwable> = _updateUserRankError

    /**
     * Returns without a request when the view model was built without a post.
     */
    fun fetchDetail() {
        if (forumPost == null) {
            return
        }
        viewModelScope.launch {
            // The repository receives this callback as a function reference and calls it with the
            // Result.
            repository.fetchDetail(apiParam = user.toMemberApiParam(),
                post = forumPost,
                block = ::dealFetchDetailResult)
        }
    }

    private suspend fun dealFetchDetailResult(result: Result<PostDetail>) {
        // LiveData.value may only be set on the main thread, so each callback switches there
        // before touching state.
        withContext(Dispatchers.Main) {
            result.onSuccess {
                _postDetail.value = it
            }
            result.onFailure {
                checkNonDefaulError(it) { _fetchDetailError.value = it }
            }
        }
    }

    fun expandPost(post: ForumPost) {
        viewModelScope.launch {
            repository.expandPost(post = post, block = ::dealExpandPost)
        }
    }

    private suspend fun dealExpandPost(result: Result<PostDetail>) {
        withContext(Dispatchers.Main) {
            result.onSuccess {
                _postDetail.value = it
            }
            result.onFailure {
                checkNonDefaulError(it) { _expandError.value = it }
            }
        }
    }

    fun likeReply(reply: Reply) {
        viewModelScope.launch {
            repository.likeReply(apiParam = user.toMemberApiParam(),
                reply = reply,
                block = ::dealLikeReply)
        }
    }

    private suspend fun dealLikeReply(result: Result<PostDetail>) {
        withContext(Dispatchers.Main) {
            result.onSuccess {
                _postDetail.value = it
            }
            result.onFailure {
                checkNonDefaulError(it) { _likeReplyError.value = it }
            }
        }
    }

    fun replyPost(text: String, post: ForumPost) {
        // The timestamp is taken when replyPost is called, not when the coroutine runs.
        // Locale.TAIWAN sets calendar conventions only; the time zone stays the device default.
        val date = Calendar.getInstance(Locale.TAIWAN)
        viewModelScope.launch {
            repository.replyPost(
                user = user,
                post = post,
                text = text,
                time = date,
                block = ::dealReplyPost
            )
        }
    }

    private suspend fun dealReplyPost(result: Result<PostDetail>) {
        withContext(Dispatchers.Main) {
            result.onSuccess {
                _postDetail.value = it
                // This class only ever posts true to replyResult; a failure goes to replyPostError
                // instead.
                _replyResult.value = true
                hasDoSomethingWithPost = true
            }
            result.onFailure {
                checkNonDefaulError(it) { _replyPostError.value = it }
            }
        }
    }

    fun likePost(post: ForumPost) {
        viewModelScope.launch {
            repository.likePost(apiParam = user.toMemberApiParam(), post = post, block = ::dealLikePost)
        }
    }

    private suspend fun dealLikePost(result: Result<PostDetail>) {
        withContext(Dispatchers.Main) {
            result.onSuccess {
                _postDetail.value = it
                hasDoSomethingWithPost = true
            }
            result.onFailure {
                checkNonDefaulError(it) { _likePostError.value = it }
            }
        }
    }

    fun updateUserRank(community: Community) {
        viewModelScope.launch {
            // Sends the community's owner and supervisors to the repository.
            repository.updateUserRank(community.owner,
                community.supervisors,
                block = ::dealUpdateUserRank)
        }
    }

    /**
     * All writes to postDetail happen on the main thread, so the null check sees the latest value.
     * A rank result that arrives before any detail has loaded is discarded.
     */
    private suspend fun dealUpdateUserRank(result: Result<PostDetail>) {
        withContext(Dispatchers.Main) {
            result.onSuccess {
                // 只在已載入文章詳情時才更新
                if (postDetail.value != null)
                    _postDetail.value = it
            }
            result.onFailure {
                checkNonDefaulError(it) { _updateUserRankError.value = it }
            }
        }
    }

    /**
     * Runs block only for failures that are not DetailDefaultException. For example, a
     * DetailDefaultException from likePost reaches no observer, while an IOException is sent to
     * likePostError.
     */
    private fun checkNonDefaulError(t: Throwable, block: ((Throwable) -> Unit)) {
        if (t is DetailDefaultException) return
        block(t)
    }

    override fun onCleared() {
        // The repository is told to clear before the base ViewModel cleanup runs.
        repository.onCleared()
        super.onCleared()
    }
}
