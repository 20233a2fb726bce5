/*
 * Pages through blog posts fetched by tag, flags the ones the user has already opened, and
 * publishes both the list and the link to open through Rx subjects. Construction loads the stored
 * list of viewed ids and then starts the first fetch. fetchBlogs uses the isFetching and
 * noMoreData flags as guards and the last loaded post's id as the paging cursor. click picks the
 * URL, requesting an access token first for VIP posts, and saves the post id as viewed.
 */
package com.privovio.laochien.viewModel

import android.liqi.com.library.cmoney.client.service.MobileService
import android.liqi.com.library.utility.StorageCacheManager
import com.privovio.laochien.model.LaochienBlog
import com.privovio.laochien.utils.Constant
import com.github.kittinunf.result.success
import com.google.gson.reflect.TypeToken
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

class BlogViewModel : BaseViewModel() {
    private var isFetching = false
    private var noMoreData = false
    /**
     * Starts with an empty list so it has a value before the first fetch; appended pages mutate
     * and re-emit this same list instance.
     */
    val blogSubject: BehaviorSubject<ArrayList<LaochienBlog>> = BehaviorSubject.createDefault(ArrayList())
    /**
     * Emits (url, title) pairs from click; a PublishSubject keeps nothing for subscribers that
     * join later.
     */
    val blogUrlAndBlogTitle: PublishSubject<Pair<String, String>> = PublishSubject.create()

    private val fetchConfig: FetchConfig by lazy {
        FetchConfig(
            tags = Constant.ArticleTags,
            fetchCount = 50,
            nextFetchCount = 20,
            fetchDay = 240
        )
    }
    /**
     * Ids of opened posts, read from and written to the same storage key.
     */
    private var viewdBlogs: ArrayList<Int>

    init {
        val typeToken = object : TypeToken<ArrayList<Int>>() {}
        // Falls back to an empty list when nothing is cached or the cached object is not an
        // ArrayList.
        viewdBlogs = StorageCacheManager.getObject(
                storageKey = "StorageKey:CONFIG_VIEWED_BLOGS", typeToken = typeToken.type) as? ArrayList<Int> ?: arrayListOf()

        fetchBlogs()
    }

    fun fetchBlogs(isRefresh: Boolean = false) {
        // Drops calls while a request is still running.
        if (this.isFetching) {
            return
        }
        // Once a short page has arrived, further paging stops, but a refresh still goes through.
        if (!isRefresh && this.noMoreData) {
            return
        }

        val articleItems: ArrayList<LaochienBlog>? = blogSubject.value
        val isFirstFetch: Boolean = articleItems.isNullOrEmpty()
        // For example, the first load or a refresh asks for 50 posts and each later page asks for
        // 20.
        val count: Int = if (isFirstFetch || isRefresh) fetchConfig.fetchCount else fetchConfig.nextFetchCount
        // Null on the first load or a refresh, so the request starts without a cursor.
        val lastArticleId: Long? = if(!articleItems.isNullOrEmpty() && !isRefresh) articleItems.last().blog.id.toLong() else null
        this.isFetching = true
        // Shows the loading state only on the first load, not on a refresh.
        isLoading().onNext(isFirstFetch && !isRefresh)

        MobileService.instance.getBlogsByTags(tags = fetchConfig.tags, fetchDay = fetchConfig.fetchDay,
                startFromNoteID = lastArticleId, fetchSize = count)
                .subscribe { result ->
                    this.isFetching = false
                    isLoading().onNext(false)
                    result.success {
                        // For example, asking for 20 and receiving 12 sets noMoreData.
                        this.noMoreData = it.size < count
                        val newArticleItems: ArrayList<LaochienBlog> = arrayListOf()
                        it.forEach { article ->
                            val laochienBlog = LaochienBlog(blog = article)
                            laochienBlog.isClicked = this.viewdBlogs.contains(element = laochienBlog.blog.id)
                            newArticleItems.add(laochienBlog)
                        }
                        if (isRefresh) {
                            // A refresh replaces the whole list.
                            blogSubject.onNext(ArrayList(newArticleItems))
                        } else {
                            if (articleItems != null) {
                                articleItems.addAll(newArticleItems)
                                blogSubject.onNext(articleItems)
                            } else {
                                blogSubject.onNext(ArrayList(newArticleItems))
                            }
                        }
                    }
                }.addTo(compositeDisposable = disposable)
    }

    fun click(LAOCHIENBlog: LaochienBlog) {
        val laochienBlogId: Int = LAOCHIENBlog.blog.id
        // VIP posts need an access token built into the URL before they can be opened.
        if (LAOCHIENBlog.tagContainer.contains(LaochienBlog.Tag.VIP)) {
            //要上ac認證，才能打開帶有ac的contentUrl
            isLoading().onNext(true)
            MobileService.instance.getAccessToken()
                    .subscribe { result ->
                        isLoading().onNext(false)
                        result.success {
                            // An empty token emits nothing, and loading has already been cleared.
                            if (it.isNotEmpty()) {
                                blogUrlAndBlogTitle.onNext(Pair(first = LAOCHIENBlog.createVIPUrl(accessToken = it), second = LAOCHIENBlog.blog.title))
                            }
                        }
                    }
                    .addTo(disposable)
        } else {
            blogUrlAndBlogTitle.onNext(Pair(first = LAOCHIENBlog.contentUrl, second = LAOCHIENBlog.blog.title))
        }

        // Each id is stored only once, and the whole list is saved after each new id.
        if (!viewdBlogs.contains(element = laochienBlogId)) {
            viewdBlogs.add(laochienBlogId)
            LAOCHIENBlog.isClicked = true
            StorageCacheManager.putObject(storageKey = "StorageKey:CONFIG_VIEWED_BLOGS", objectGotPut =  this.viewdBlogs)
        }
    }

    override fun onCleared() {
        disposable.clear()
        super.onCleared()
    }

    /**
     * Sizes and day range for requests, shared by first and later pages.
     */
    private class FetchConfig(val tags: List<Long>, val fetchCount: Int, val nextFetchCount: Int, val fetchDay: Int)

}
