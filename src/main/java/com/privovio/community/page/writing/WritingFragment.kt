/*
 * Writer article list. It loads the first page when the view is created and on pull-to-refresh,
 * loads more when scrolled to the bottom, and shows posts through an inner adapter. A tap logs an
 * analytics event, then either asks the view model for the post's access url or, for a paid post
 * and a non-pro user, sends the no-auth out event. Urls coming back through targetUrl open with
 * ACTION_VIEW. The style comes from arguments, and the page duration reports the current pro
 * status.
 */
package com.privovio.community.page.writing

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bumptech.glide.Glide
import com.privovio.community.R
import com.privovio.community.di.COMMUNITY_SHARED_PREFERENCES_NAME
import com.privovio.community.flurry.AccessType
import com.privovio.community.flurry.LoggerAnalyticsAdapter
import com.privovio.community.flurry.duration.Duration
import com.privovio.community.flurry.writing.LookArticleFree
import com.privovio.community.flurry.writing.LookArticlePaid
import com.privovio.community.model.outevent.CommunityOutEventManager
import com.privovio.community.page.main.LoggerFragment
import com.privovio.community.style.writing.CommunityWritingStyle
import com.privovio.community.utils.CommunitySharedPreferences
import com.privovio.community.utils.TimeFormat
import com.privovio.community.variable.writing.WritingPost
import java.util.Calendar
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * 寫手文章列表：免費文章人人可看，付費文章限付費會員，其他人交給主程式處理
 */
class WritingFragment : LoggerFragment() {

    companion object {
        private const val ARG_STYLE_KEY = "arg_writing_style_key"
        /**
         * Used as the id for the first load and for refresh, while loading more passes the id of
         * the last post shown.
         */
        private const val INIT_NOTE_ID = 0L

        /**
         * The style goes into the arguments bundle, which onCreate reads back, also after the
         * fragment is recreated.
         */
        fun newInstance(style: CommunityWritingStyle) = WritingFragment().apply {
            arguments = bundleOf(ARG_STYLE_KEY to style)
        }
    }

    private val viewModel: WritingViewModel by viewModel()
    private val sharedPreferences: CommunitySharedPreferences by inject(COMMUNITY_SHARED_PREFERENCES_NAME)
    /**
     * Set in onCreate, which always runs before onViewCreated and the adapter read it.
     */
    private lateinit var style: CommunityWritingStyle
    private lateinit var postAdapter: WritingPostAdapter

    /**
     * This is a getter, so each read uses the pro status stored at that moment.
     */
    override val duration: Duration
        get() = Duration(Duration.Page.ARTICLE, sharedPreferences.isProUser)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        style = arguments?.getParcelable(ARG_STYLE_KEY) ?: CommunityWritingStyle()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.community_fragment_writing, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.setBackgroundColor(ContextCompat.getColor(requireContext(), style.backgroundColor))
        // A new adapter is made for each view. The showPosts observer below fills it, because
        // LiveData delivers its latest value to a new observer.
        postAdapter = WritingPostAdapter()
        val recyclerView = view.findViewById<RecyclerView>(R.id.writing_recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = postAdapter
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // The list counts as bottomed out when scrolling stops and it cannot move further
                // down. This also holds when all posts fit on screen.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.canScrollVertically(1)) {
                    // An empty list fetches nothing here.
                    postAdapter.currentList.lastOrNull()?.let { viewModel.fetchWritingPost(it.id) }
                }
            }
        })
        val swipeRefreshLayout = view.findViewById<SwipeRefreshLayout>(R.id.writing_swipeRefreshLayout)
        swipeRefreshLayout.setOnRefreshListener { viewModel.fetchWritingPost(INIT_NOTE_ID) }
        // The refresh spinner follows every load, including loads of more posts at the bottom.
        viewModel.isLoading.observe(viewLifecycleOwner, Observer { swipeRefreshLayout.isRefreshing = it })
        viewModel.showPosts.observe(viewLifecycleOwner, Observer { postAdapter.submitList(it) })
        // Each url posted to targetUrl is parsed and opened with an ACTION_VIEW intent.
        viewModel.targetUrl.observe(viewLifecycleOwner, Observer { url ->
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        })
        // Runs every time the view is created, so returning to this fragment reloads the first
        // page.
        viewModel.fetchWritingPost(INIT_NOTE_ID)
    }

    /**
     * Returns true only when the list is already at the top. Otherwise it scrolls to the top and
     * returns false, so the first back press on a scrolled list returns false and the next one
     * returns true.
     */
    override fun onBackPressed(): Boolean {
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.writing_recyclerView)
        if (!recyclerView.canScrollVertically(-1)) return true
        recyclerView.smoothScrollToPosition(0)
        return false
    }

    private fun clickPost(post: WritingPost) {
        // Read once, so the logged access type and the access check agree.
        val isProUser = sharedPreferences.isProUser
        // The event is logged before the access check, so denied users are logged too.
        LoggerAnalyticsAdapter.logEvent(
            if (post.isFree) LookArticleFree(AccessType.getType(isProUser), post.id)
            else LookArticlePaid(AccessType.getType(isProUser), post.id)
        )
        // Free posts are open to everyone, and paid posts only to pro users.
        if (post.isFree || isProUser) {
            viewModel.getAccessTargetUrl(post.targetPageUrl)
        } else {
            CommunityOutEventManager.sendWritingNoAuthEvent(requireContext())
        }
    }

    /**
     * An inner class, so it can read the fragment's style and call clickPost.
     */
    private inner class WritingPostAdapter : ListAdapter<WritingPost, RecyclerView.ViewHolder>(
        object : DiffUtil.ItemCallback<WritingPost>() {
            override fun areItemsTheSame(oldItem: WritingPost, newItem: WritingPost) = oldItem.id == newItem.id
            override fun areContentsTheSame(oldItem: WritingPost, newItem: WritingPost) = oldItem == newItem
        }
    ) {
        // One TimeFormat serves every row of this adapter.
        private val timeFormat = TimeFormat()

        // An anonymous holder is enough because every view is looked up from itemView during bind.
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.community_layout_writing_post, parent, false)
        ) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val post = getItem(position)
            holder.itemView.run {
                // Glide.with on the item view ties the request to the lifecycle of the screen that
                // holds this view.
                Glide.with(this).load(post.imageUrl).centerCrop().into(findViewById<ImageView>(R.id.writing_image_imageView))
                findViewById<TextView>(R.id.writing_title_textView).run {
                    text = post.title
                    setTextColor(ContextCompat.getColor(context, style.titleTextColor))
                }
                findViewById<TextView>(R.id.writing_info_textView).run {
                    // The current time is taken on each bind with the default locale.
                    val time = timeFormat.getDiffTimeText(Calendar.getInstance(), post.createTime, null)
                    // The info line reads as co-author name, relative time and view count,
                    // separated by middle dots.
                    text = "${post.coAuthorName} · $time · ${post.viewCount}"
                    setTextColor(ContextCompat.getColor(context, style.infoTextColor))
                }
                // The listener is set on each bind and captures this row's post.
                setOnClickListener { clickPost(post) }
            }
        }
    }
}
