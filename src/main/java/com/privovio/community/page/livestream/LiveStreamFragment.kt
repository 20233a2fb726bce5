/*
 * Shows a paged list of live streams with pull-to-refresh. Each fetch builds member API parameters
 * from shared preferences and asks the repository for up to 20 posts after skipCount. It either
 * replaces the list (skip 0) or appends to the current one. Scrolling to the bottom and stopping
 * asks for the next page, using the number of rows already shown as the skip. The work runs in the
 * view's lifecycle scope, so it stops when the view is destroyed.
 */
package com.privovio.community.page.livestream

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bumptech.glide.Glide
import com.privovio.community.R
import com.privovio.community.di.COMMUNITY_SHARED_PREFERENCES_NAME
import com.privovio.community.flurry.duration.Duration
import com.privovio.community.model.livestream.LiveStreamRepository
import com.privovio.community.page.main.LoggerFragment
import com.privovio.community.utils.CommunitySharedPreferences
import com.privovio.community.variable.User
import com.privovio.community.variable.livestream.LiveStreamPost
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.android.ext.android.inject

/**
 * 直播列表，捲到底再載入更多
 */
class LiveStreamFragment : LoggerFragment() {

    companion object {
        private const val FETCH_COUNT = 20
        private const val ALL_CHARGE_TYPE = 0

        fun newInstance() = LiveStreamFragment()
    }

    private val repository: LiveStreamRepository by inject()
    private val sharedPreferences: CommunitySharedPreferences by inject(COMMUNITY_SHARED_PREFERENCES_NAME)
    private val postAdapter = LiveStreamAdapter()

    /**
     * Built on each read, so it reflects the current pro flag.
     */
    override val duration: Duration
        get() = Duration(Duration.Page.STREAMING, sharedPreferences.isProUser)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.community_fragment_live_stream, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(R.id.live_stream_recyclerView).run {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = postAdapter
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    // Direction 1 is downward: the list has settled and cannot scroll further, so
                    // the bottom has been reached. With 20 rows shown, the next fetch skips 20.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.canScrollVertically(1)) {
                        fetch(postAdapter.itemCount)
                    }
                }
            })
        }
        // Pull-to-refresh restarts from 0, which replaces the whole list.
        view.findViewById<SwipeRefreshLayout>(R.id.live_stream_swipeRefreshLayout).setOnRefreshListener { fetch(0) }
        fetch(0)
    }

    private fun fetch(skipCount: Int) {
        val swipeRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.live_stream_swipeRefreshLayout)
        // The spinner is also shown for the load-more path, not only for pull-to-refresh.
        swipeRefreshLayout.isRefreshing = true
        viewLifecycleOwner.lifecycleScope.launch {
            val apiParam = User.Builder().build(sharedPreferences).toMemberApiParam()
            // The result arrives through a callback that switches to Main before touching the
            // adapter. A failure leaves the list as it is.
            repository.getLiveStreamList(apiParam, skipCount, FETCH_COUNT, ALL_CHARGE_TYPE) { result ->
                withContext(Dispatchers.Main) {
                    result.onSuccess { postAdapter.submitList(if (skipCount == 0) it else postAdapter.currentList + it) }
                }
            }
            // Runs after getLiveStreamList returns, which ends the spinner.
            swipeRefreshLayout.isRefreshing = false
        }
    }

    private class LiveStreamAdapter : ListAdapter<LiveStreamPost, RecyclerView.ViewHolder>(
        object : DiffUtil.ItemCallback<LiveStreamPost>() {
            /**
             * Rows are matched by room id and redrawn only when the posts differ by equals.
             */
            override fun areItemsTheSame(oldItem: LiveStreamPost, newItem: LiveStreamPost) = oldItem.roomId == newItem.roomId
            override fun areContentsTheSame(oldItem: LiveStreamPost, newItem: LiveStreamPost) = oldItem == newItem
        }
    ) {
        // The holder has no fields, so its views are looked up again on each bind.
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.community_layout_video_post, parent, false)
        ) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val post = getItem(position)
            holder.itemView.run {
                Glide.with(this).load(post.imageUrl).centerCrop().into(findViewById<ImageView>(R.id.video_thumbnail_imageView))
                findViewById<TextView>(R.id.video_title_textView).text =
                    if (post.isLive) "● ${post.title}" else post.title
            }
        }
    }
}
