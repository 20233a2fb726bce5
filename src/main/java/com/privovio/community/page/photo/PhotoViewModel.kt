package com.privovio.community.page.photo

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.privovio.community.model.forum.ForumRepository
import com.privovio.community.utils.CommunitySharedPreferences
import com.privovio.community.utils.Event
import com.privovio.community.utils.MutableEvent
import com.privovio.community.variable.User
import com.privovio.community.variable.forum.CommunityForumPage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 相片牆：討論區貼文裡的圖片，依貼文新到舊排列
 */
class PhotoViewModel(
    val user: User,
    private val repository: ForumRepository,
    private val sharedPreferences: CommunitySharedPreferences
) : ViewModel() {

    /**
     * Each photo is (its position on the wall, its url).
     */
    private val _showPhotos by lazy { MutableLiveData<List<Pair<Int, String>>>() }
    val showPhotos: LiveData<List<Pair<Int, String>>> = _showPhotos

    private val _isLoading by lazy { MutableLiveData<Boolean>() }
    val isLoading: LiveData<Boolean> = _isLoading

    private val _fetchPhotosError by lazy { MutableEvent<Throwable>() }
    val fetchPhotosError: Event<Throwable> = _fetchPhotosError

    private var lastPostId: Long? = null
    private var hasMore = true

    /**
     * An offset of 0 reloads the newest posts; any other offset loads the posts older than the
     * last one loaded, until a fetch brings no new post.
     */
    fun fetchPhotos(offset: Int) {
        if (_isLoading.value == true) return
        val baseId = if (offset == 0) 0L else lastPostId?.takeIf { hasMore } ?: return
        _isLoading.value = true
        viewModelScope.launch {
            val apiParam = user.toMemberApiParam()
            val channelId = sharedPreferences.communityChannelId
            if (baseId == 0L) {
                repository.getForumPage(apiParam, channelId, baseId, FETCH_COUNT) { dealPage(it, false) }
            } else {
                repository.getOldForumPosts(apiParam, channelId, baseId, FETCH_COUNT) { dealPage(it, true) }
            }
            _isLoading.value = false
        }
    }

    /**
     * The page holds every post loaded so far; only a fetch of older posts that ends on the same
     * post as before means there is no more.
     */
    private suspend fun dealPage(result: Result<CommunityForumPage>, older: Boolean) {
        withContext(Dispatchers.Main) {
            result.onSuccess { page ->
                val newLastId = page.posts.lastOrNull()?.id
                hasMore = newLastId != null && (!older || newLastId != lastPostId)
                lastPostId = newLastId
                _showPhotos.value = page.posts
                    .flatMap { post -> post.message.images.orEmpty().mapNotNull { it.imageUrl } }
                    .mapIndexed { index, url -> Pair(index, url) }
            }.onFailure { _fetchPhotosError.value = it }
        }
    }

    companion object {
        private const val FETCH_COUNT = 20
    }
}
