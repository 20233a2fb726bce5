/*
 * Loads pages of videos for the video list. fetchVideoList builds the member API parameter from
 * the stored user, asks the repository for FETCH_COUNT videos starting at the offset, and posts
 * the result on the main thread: the list on success, the error as a one-off event on failure. The
 * loading flag blocks overlapping fetches and is exposed for a progress indicator.
 */
package com.privovio.community.page.video

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.privovio.community.model.video.VideoRepository
import com.privovio.community.utils.CommunitySharedPreferences
import com.privovio.community.utils.Event
import com.privovio.community.utils.MutableEvent
import com.privovio.community.variable.User
import com.privovio.community.variable.video.VideoPost
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 影音列表，每次載入 [FETCH_COUNT] 部
 */
class VideoViewModel internal constructor(
    private val videoRepository: VideoRepository,
    private val communitySharedPreferences: CommunitySharedPreferences
) : ViewModel() {

    /**
     * Each success replaces the value with the list the repository returned.
     */
    private val _showPosts by lazy { MutableLiveData<List<VideoPost>>() }
    val showPosts: LiveData<List<VideoPost>> = _showPosts

    private val _fetchError by lazy { MutableEvent<Throwable>() }
    val fetchError: Event<Throwable> = _fetchError

    private val _isLoading by lazy { MutableLiveData<Boolean>() }

    fun isLoading(): LiveData<Boolean> = _isLoading

    /**
     * [offset] is the number of videos already shown; a fetch is ignored while another runs.
     */
    fun fetchVideoList(offset: Int) {
        // The check and the set both run synchronously on the caller's thread, so a second call
        // made before this fetch ends returns here. LiveData's value setter needs that thread to
        // be the main thread.
        if (_isLoading.value == true) return
        _isLoading.value = true
        viewModelScope.launch {
            // The user is rebuilt from shared preferences on every fetch, so the latest stored
            // member is used.
            val apiParam = User.Builder().build(communitySharedPreferences).toMemberApiParam()
            videoRepository.fetchVideoList(apiParam, offset, FETCH_COUNT, ALL_CHARGE_TYPE) { result ->
                withContext(Dispatchers.Main) {
                    result.onSuccess { _showPosts.value = it }.onFailure { _fetchError.value = it }
                }
            }
            // The flag is cleared only after fetchVideoList returns inside the coroutine.
            _isLoading.value = false
        }
    }

    companion object {
        private const val FETCH_COUNT = 20
        private const val ALL_CHARGE_TYPE = 0
    }
}
