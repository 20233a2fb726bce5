/*
 * Loads writing posts and builds access URLs for the writing page, and passes results to the UI
 * through LiveData and one-shot events. Each request runs in viewModelScope and sends member API
 * parameters from a User built from shared preferences. The repository's Result is folded into
 * either a data value or an error event.
 */
package com.privovio.community.page.writing

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.privovio.community.model.writing.WritingRepository
import com.privovio.community.utils.CommunitySharedPreferences
import com.privovio.community.utils.Event
import com.privovio.community.utils.MutableEvent
import com.privovio.community.variable.User
import com.privovio.community.variable.writing.WritingPost
import kotlinx.coroutines.launch

class WritingViewModel(
    private val sharedPreferences: CommunitySharedPreferences,
    private val repository: WritingRepository
) : ViewModel() {

    companion object {
        /**
         * Page size sent to the repository on every fetch.
         */
        private const val FETCH_COUNT = 20
    }

    /**
     * Built once, on first use, so preference changes made later are not seen by this ViewModel
     * instance.
     */
    private val user: User by lazy {
        User.Builder().build(sharedPreferences)
    }

    private val _fetchPostError by lazy { MutableEvent<Throwable>() }
    val fetchPostError: Event<Throwable> = _fetchPostError

    private val _showPosts by lazy { MutableLiveData<List<WritingPost>>() }
    val showPosts: LiveData<List<WritingPost>> = _showPosts

    private val _targetUrl by lazy { MutableEvent<String>() }
    val targetUrl: Event<String> = _targetUrl

    private val _getTargetError by lazy { MutableEvent<Throwable>() }
    val getTargetError: Event<Throwable> = _getTargetError

    private val _isLoading by lazy { MutableLiveData<Boolean>() }
    val isLoading: LiveData<Boolean> = _isLoading

    /**
     * Only a noteId of 0 raises the loading flag, so fetchWritingPost(0) shows a spinner while a
     * nonzero noteId fetches without one.
     */
    fun fetchWritingPost(noteId: Long) {
        if (noteId == 0L)
            _isLoading.value = true
        viewModelScope.launch {
            repository
                .fetchWritingPost(
                    user.toMemberApiParam(),
                    noteId,
                    FETCH_COUNT,
                    sharedPreferences.notesTags
                )
                .fold(
                    { _showPosts.value = it },
                    { _fetchPostError.value = it }
                )
            // Runs after either fold branch, so loading clears on success and on failure, and is
            // also set false for nonzero calls that never set it true.
            _isLoading.value = false
        }
    }

    /**
     * Prepends the fetched token value to the given URL, so a result of "abc" with targetUrl "/x"
     * emits "abc/x". Failures go to getTargetError instead.
     */
    fun getAccessTargetUrl(targetUrl: String) {
        viewModelScope.launch {
            repository
                .getAccessTokenToLookWriting(user.toMemberApiParam())
                .fold(
                    { _targetUrl.value = it + targetUrl },
                    { _getTargetError.value = it }
                )
        }
    }
}
