/*
 * Holds the state of a post being written (author header, channel, text, images and stock tags) in
 * one NewPostPage LiveData, and exposes one-shot events for errors, send outcome, label results
 * and closing the label search. Every edit builds a new NewPostPage with copy and a fresh
 * NewPostNormal and assigns it, so observers always receive a new object. Tagging saves the tag
 * through the repository first and edits the page only on success. Sending takes a snapshot of the
 * current post, calls the repository, and reports the outcome as events plus analytics. Clearing
 * the model also clears cached camera photos.
 */
package com.privovio.community.page.newpost

import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.privovio.android_backend.request.MemberApiParam
import com.privovio.community.flurry.AccessType
import com.privovio.community.flurry.LoggerAnalyticsAdapter
import com.privovio.community.flurry.newpost.NewPostFail
import com.privovio.community.flurry.newpost.NewPostSuccess
import com.privovio.community.model.newpost.NewPostRepository
import com.privovio.community.source.CommunityError
import com.privovio.community.source.remote.response.mobileservice.NewPostComplete
import com.privovio.community.source.remote.service.mobile.ocean.exception.OceanV0Exception
import com.privovio.community.utils.CommunitySharedPreferences
import com.privovio.community.utils.Event
import com.privovio.community.utils.MutableEvent
import com.privovio.community.utils.camara.CameraManager
import com.privovio.community.variable.User
import com.privovio.community.variable.forum.post.head.PostHeader
import com.privovio.community.variable.forum.post.head.StockTag
import com.privovio.community.variable.forum.post.message.Image
import com.privovio.community.variable.labelstock.LabelStockResult
import com.privovio.community.variable.newpost.NewPostNormal
import com.privovio.community.variable.newpost.NewPostPage
import com.privovio.community.variable.newpost.NewPostType
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The user supplies the author for the header, the default request parameters for sending and the
 * channel id logged to analytics; sharedPreferences supplies the channel id and the pro flag.
 */
class NewPostViewModel(
    val user: User,
    private val cameraManager: CameraManager,
    private val sharedPreferences: CommunitySharedPreferences,
    private val repository: NewPostRepository
) : ViewModel() {

    private val _newPostPage by lazy {
        MutableLiveData<NewPostPage>().apply {
            // The initial page has empty content, type NORMAL and null tags and images; later
            // edits treat those nulls as empty lists.
            this.value = NewPostPage(
                header = PostHeader(
                    author = user.author,
                    stockTags = null
                ),
                newPost = NewPostNormal(
                    clubChannelId = sharedPreferences.communityChannelId,
                    content = "",
                    type = NewPostType.NORMAL,
                    mentionTags = null,
                    images = null
                )
            )
        }
    }
    /**
     * Reading _newPostPage here forces the lazy block during construction, so communityChannelId
     * is read once when the model is created, not on first observation.
     */
    val newPostPage = _newPostPage as LiveData<NewPostPage>

    private val _error by lazy {
        MutableEvent<CommunityError>()
    }
    val error = _error as Event<CommunityError>

    private val _sendResult by lazy {
        MutableEvent<Boolean>()
    }
    val sendResult = _sendResult as Event<Boolean>

    private val _sendError by lazy {
        MutableEvent<Throwable>()
    }
    val sendError = _sendError as Event<Throwable>

    private val _closeLabelStock by lazy {
        MutableEvent<Boolean>()
    }
    val closeLabelStock = _closeLabelStock as Event<Boolean>

    private val _labelStockResult by lazy {
        MutableEvent<LabelStockResult>()
    }
    val labelStockResult = _labelStockResult as Event<LabelStockResult>

    fun labelStock(stock: StockTag) {
        //find date
        val calendar = Calendar.getInstance(Locale.TAIWAN)
        // timeInMillis is epoch milliseconds, so the Locale passed to the Calendar does not change
        // this value.
        val date = calendar.timeInMillis
        viewModelScope.launch {
            labelStockTask(
                stock = stock,
                date = date
            )
        }
    }

    /**
     * Adds the stock to the page's tags and returns the page as it was before the change.
     */
    /**
     * Saves the tag in the label history, then adds it to the post being written.
     */
    private suspend fun labelStockTask(stock: StockTag, date: Long) {
        // The tag reaches the page only after the history save succeeds; a failure that is not a
        // CommunityError produces no event.
        repository.saveTagHistory(stock, date) { result ->
            result.onSuccess { dealLabelStock(it) }
                .onFailure { throwable -> (throwable as? CommunityError)?.let { withContext(Dispatchers.Main) { _error.value = it } } }
        }
    }

    /**
     * Returns the page as it was before the change, or null when no page is set.
     */
    private suspend fun dealLabelStock(stock: StockTag): NewPostPage? {
        // Runs on Main so the LiveData and event assignments happen on the main thread whichever
        // thread the repository calls back on.
        return withContext(Dispatchers.Main) {
            var result: NewPostPage? = null
            _newPostPage.value?.let { value ->
                val newStock = value.header.stockTags?.toMutableList() ?: mutableListOf()
                //Avoid to duplicate label
                if (!newStock.contains(stock)) {
                    // Duplicates are detected with equals on the whole StockTag: adding A to [A,
                    // B] leaves [A, B], while the success event below is still sent.
                    newStock.add(stock)
                }
                // The header tags and the post's mentionTags are set to the same list instance, so
                // both always hold the same tags after a label.
                val newPostPage = value.copy(
                    header = value.header.copy(
                        stockTags = newStock
                    ),
                    newPost = NewPostNormal(
                        clubChannelId = value.newPost.clubChannelId,
                        content = value.newPost.content,
                        type = value.newPost.type,
                        mentionTags = newStock,
                        images = value.newPost.images
                    )
                )
                //send result
                _newPostPage.value = newPostPage
                // The success event is sent even when the tag was already present and the list did
                // not change.
                _labelStockResult.value = LabelStockResult(
                    success = true,
                    stockTag = stock
                )
                result = value
            }
            result
        }
    }

    /**
     * Receives the outcome of picking or capturing a photo.
     */
    fun uploadImage(result: Result<Uri>) {
        viewModelScope.launch {
            result.exceptionOrNull()?.let { throwable ->
                if (throwable is CommunityError) {
                    _error.value = throwable
                }
                // Any failure stops here, so a failed result never adds an image.
                return@launch
            }
            val image = result.getOrThrow()
            // The new Image carries only the Uri, in its third argument, and is appended to the
            // end of the list.
            _newPostPage.value?.let { value ->
                val images = value.newPost.images?.toMutableList() ?: mutableListOf()
                //add image
                images.add(
                    Image(
                        null,
                        null,
                        image,
                        null
                    )
                )
                //send result, pass new object to trigger observer.
                _newPostPage.value = value.copy(
                    newPost = NewPostNormal(
                        clubChannelId = value.newPost.clubChannelId,
                        content = value.newPost.content,
                        type = value.newPost.type,
                        mentionTags = value.newPost.mentionTags,
                        images = images
                    )
                )
            }
        }
    }

    /**
     * Replaces the post content with the whole given text; no trimming or length check is done
     * here.
     */
    fun onTextChange(content: String) {
        viewModelScope.launch {
            _newPostPage.value?.let { value ->
                _newPostPage.value = value.copy(
                    newPost = NewPostNormal(
                        clubChannelId = value.newPost.clubChannelId,
                        content = content,
                        type = value.newPost.type,
                        mentionTags = value.newPost.mentionTags,
                        images = value.newPost.images
                    )
                )
            }
        }
    }

    /**
     * The post is read when this is called, so edits made while the request runs are not sent;
     * nothing is sent if there is no page.
     */
    fun sendNewPost(apiParam: MemberApiParam = user.toMemberApiParam()) {
        newPostPage.value?.newPost?.let {
            //API
            viewModelScope.launch {
                // The repository hands its result to dealNewPostResult, which turns it into
                // events.
                repository.newPost(
                    apiParam = apiParam,
                    data = it,
                    block = ::dealNewPostResult
                )
            }
        }
    }

    private suspend fun dealNewPostResult(result: Result<NewPostComplete>) {
        withContext(Dispatchers.Main) {
            // On any failure sendResult is false, then sendError receives the failure.
            result.exceptionOrNull()?.let { throwable ->
                _sendResult.value = false
                //不管exception為何，都要顯示錯誤事件
                if (throwable is OceanV0Exception) { // API錯誤
                    // API errors are logged with their own code and message and passed on
                    // unchanged.
                    LoggerAnalyticsAdapter.logEvent(
                        NewPostFail(
                            accessType = AccessType.getType(sharedPreferences.isProUser),
                            channelId = user.author.id,
                            code = throwable.code,
                            message = throwable.message
                        )
                    )
                    _sendError.value = throwable
                    return@withContext
                } else { // 其它錯誤(因為可能會是HttpException,ConnectException,故以此表示)
                    // Every other failure becomes an OceanV0Exception with code -1 and a fixed
                    // message, so observers of sendError only ever see OceanV0Exception.
                    val si = OceanV0Exception(-1, "發佈失敗:請稍後再試！")
                    LoggerAnalyticsAdapter.logEvent(
                        NewPostFail(
                            accessType = AccessType.getType(sharedPreferences.isProUser),
                            channelId = user.author.id,
                            code = si.code,
                            message = si.message
                        )
                    )
                    _sendError.value = si
                    return@withContext
                }
            }
            // On success sendResult is set before the event is logged, and sendError stays
            // untouched.
            _sendResult.value = true
            LoggerAnalyticsAdapter.logEvent(
                NewPostSuccess(
                    accessType = AccessType.getType(sharedPreferences.isProUser),
                    channelId = user.author.id
                )
            )
        }
    }

    /**
     * Tags are matched by stockKey, not equals: cancelling B from mentionTags [A, B] leaves [A].
     * The filtered mentionTags list replaces both the header tags and mentionTags.
     */
    fun cancelLabelStock(stock: StockTag) {
        viewModelScope.launch {
            _newPostPage.value?.let { value ->
                val newStocks = value.newPost.mentionTags?.filter { it.stockKey != stock.stockKey }
                    ?: mutableListOf()
                //send result, pass new object to trigger observer.
                _newPostPage.value = value.copy(
                    header = value.header.copy(
                        stockTags = newStocks
                    ),
                    newPost = NewPostNormal(
                        clubChannelId = value.newPost.clubChannelId,
                        content = value.newPost.content,
                        type = value.newPost.type,
                        mentionTags = newStocks,
                        images = value.newPost.images
                    )
                )
            }
        }
    }

    /**
     * Removes every image equal to the given one; with no images the list becomes empty rather
     * than null.
     */
    fun cancelUploadImage(image: Image) {
        viewModelScope.launch {
            _newPostPage.value?.let { value ->
                val newImages =
                    value.newPost.images?.filter { it != image } ?: mutableListOf()
                //send result, pass new object to trigger observer.
                _newPostPage.value = value.copy(
                    newPost = NewPostNormal(
                        clubChannelId = value.newPost.clubChannelId,
                        content = value.newPost.content,
                        type = value.newPost.type,
                        mentionTags = value.newPost.mentionTags,
                        images = newImages
                    )
                )
            }
        }
    }

    /**
     * Only emits the event; the page state is not changed.
     */
    fun closeLabelStockSearch() {
        viewModelScope.launch {
            _closeLabelStock.value = true
        }
    }

    /**
     * Clear cache photo when [NewPostPage] is finish
     */
    override fun onCleared() {
        // Cached photos are cleared before the base cleanup runs.
        cameraManager.clearCachePhoto()
        super.onCleared()
    }
}
