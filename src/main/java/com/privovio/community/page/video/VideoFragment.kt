/*
 * Shows a pull-to-refresh, endlessly paging list of video posts, styled by a CommunityVideoStyle
 * passed in through the fragment arguments. onCreate reads the style. onViewCreated then sets up
 * the refresh gesture, the list and its adapter, and a shimmering skeleton placeholder, applies
 * the background, and finally observes the view model and requests the first page at offset 0.
 * Loading state drives the refresh spinner and removes the skeleton, and each emitted post list is
 * submitted to the adapter. Tapping a post logs an analytics event and then either opens the
 * detail screen or sends a no-access event, depending on the post's access rules.
 */
package com.privovio.community.page.video

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bumptech.glide.Glide
import com.privovio.community.R
import com.privovio.community.di.COMMUNITY_SHARED_PREFERENCES_NAME
import com.privovio.community.di.COMMUNITY_VIDEO_VIEWMODEL
import com.privovio.community.flurry.AccessType
import com.privovio.community.flurry.LoggerAnalyticsAdapter
import com.privovio.community.flurry.duration.Duration
import com.privovio.community.flurry.video.WatchMediaFree
import com.privovio.community.flurry.video.WatchMediaPaid
import com.privovio.community.model.SkeletonHandler
import com.privovio.community.model.outevent.CommunityOutEventManager
import com.privovio.community.page.main.LoggerFragment
import com.privovio.community.page.videodetail.VideoDetailActivity
import com.privovio.community.style.video.CommunityVideoStyle
import com.privovio.community.utils.CommunitySharedPreferences
import com.privovio.community.variable.video.VideoPost
import com.ethanhua.skeleton.Skeleton
import java.lang.ref.WeakReference
import com.privovio.community.model.video.IVideoPostView
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * 影音文章滑面
 *
 * @property videoViewModel 管理項目資料
 * @property sharedPreferences 社團sharedPreferences
 */
internal class VideoFragment : LoggerFragment(), IVideoPostView {

    /**
     * Resolved lazily through Koin under the video view-model qualifier; it supplies the posts,
     * the loading state and paging fetches.
     */
    private val videoViewModel: VideoViewModel by viewModel(qualifier = COMMUNITY_VIDEO_VIEWMODEL)

    private val sharedPreferences: CommunitySharedPreferences
            by inject(qualifier = COMMUNITY_SHARED_PREFERENCES_NAME)

    /**
     * 貼文清單 LayoutManager
     */
    private lateinit var postLinearLayoutManager: LinearLayoutManager

    /**
     * Wraps the skeleton screen created in initSkeleton, so the loading observer can hide it
     * later.
     */
    private lateinit var skeletonHandler: SkeletonHandler

    /**
     * 貼文清單 adapter
     */
    private lateinit var videoPostAdapter: VideoPostAdapter

    /**
     * 自定義樣式
     */
    private lateinit var videoStyle: CommunityVideoStyle

    /**
     * Recomputed on every read, so it reflects the pro flag stored in preferences at that moment.
     */
    override val duration: Duration
        get() = Duration(page = Duration.Page.MEDIA, isPro = sharedPreferences.isProUser)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Falls back to a default style when no style argument was stored, for example when the
        // fragment was built without newInstance.
        videoStyle = arguments?.getParcelable(ARG_VIDEO_STYLE_KEY) ?: CommunityVideoStyle()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.community_fragment_video, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Order matters: initRecyclerView creates the adapter that initSkeleton binds, and the
        // observers registered last use both the adapter and skeletonHandler.
        initSwipeRefresh()
        initRecyclerView()
        initSkeleton()
        //  設定樣式
        setStyle()
        //  觀察資料
        observeViewModel()
    }

    /**
     * 初始化swipeRefresh
     */
    private fun initSwipeRefresh() {
        // A pull gesture reloads from the start of the list rather than appending.
        requireView().findViewById<SwipeRefreshLayout>(R.id.video_swipe_refresh_layout)
            .setOnRefreshListener { videoViewModel.fetchVideoList(offset = 0) }
    }


    /**
     * Returns false after starting a scroll back to the top, and true when the first item is
     * already at the top or no item is visible.
     */
    override fun onBackPressed(): Boolean {
        val findFirstVisibleItemPosition =
            postLinearLayoutManager.findFirstVisibleItemPosition()
        if (findFirstVisibleItemPosition != RecyclerView.NO_POSITION && findFirstVisibleItemPosition != 0) {
            //  當移動距離超過指定張數時，不做平滑移動，直接歸零
            if (findFirstVisibleItemPosition <= 10) {
                requireView().findViewById<RecyclerView>(R.id.video_post_recyclerView)
                    .smoothScrollToPosition(0)
            } else {
                requireView().findViewById<RecyclerView>(R.id.video_post_recyclerView)
                    .scrollToPosition(0)
            }

            return false
        }
        return true
    }

    /**
     * 初始化recyclerView
     */
    private fun initRecyclerView() {
        postLinearLayoutManager = LinearLayoutManager(requireContext())
        //  初始化adapter
        videoPostAdapter = VideoPostAdapter(
            cardStyle = videoStyle.cardStyle,
            glideRequestManager = Glide.with(this),
            currentFragment = WeakReference(this)
        )

        requireView().findViewById<RecyclerView>(R.id.video_post_recyclerView).apply {
            layoutManager = postLinearLayoutManager
            ResourcesCompat.getDrawable(
                resources,
                R.drawable.community_shape_writing_post_divider,
                null
            )?.let { dividerDrawable ->
                addItemDecoration(
                    DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL).apply {
                        setDrawable(dividerDrawable)
                    }
                )
            }
        }

        requireView().findViewById<RecyclerView>(R.id.video_post_recyclerView)
            .addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    // canScrollVertically(1) is false when no content remains below, meaning the
                    // user has reached the end of the list.
                    val atBottom = !requireView()
                        .findViewById<RecyclerView>(R.id.video_post_recyclerView)
                        .canScrollVertically(1)
                    // RecyclerView 滑動動作結束時且滑至盡頭
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && atBottom) {
                        //  若當前清單為空陣列，則不戳串
                        if (videoPostAdapter.currentList.isEmpty()) {
                            return
                        }
                        // The loaded item count serves as the next offset, so with 20 posts shown
                        // the next request starts at offset 20.
                        videoViewModel.fetchVideoList(videoPostAdapter.itemCount)
                    }
                }
            })
    }

    /**
     * 初始化骨架畫面的 recyclerview
     */
    private fun initSkeleton() {
        // Binds the placeholder to the real recycler view and adapter, showing skeletonCount
        // shimmering rows of the skeleton layout until hide is called.
        val screen = Skeleton.bind(
            requireView().findViewById<RecyclerView>(R.id.video_post_recyclerView)
        )
            .adapter(videoPostAdapter)
            .shimmer(true)
            .color(videoStyle.skeletonStyle.shimmerColor)
            .angle(videoStyle.skeletonStyle.shimmerAngle)
            .frozen(false)
            .duration(videoStyle.skeletonStyle.shimmerDuration)
            .count(videoStyle.skeletonStyle.skeletonCount)
            .load(R.layout.community_layout_skeleton_video_base)
            .show()
        skeletonHandler = SkeletonHandler(screen)
    }

    /**
     * 設定樣式
     */
    private fun setStyle() {
        requireView().findViewById<ConstraintLayout>(R.id.video_container_constraintLayout)
            .setBackgroundColor(
                ContextCompat.getColor(requireContext(), videoStyle.backgroundColor)
            )
    }

    /**
     * 觀察資料與事件
     *
     */
    private fun observeViewModel() {
        videoViewModel.fetchError.observe(
            viewLifecycleOwner,
            Observer { }
        )
        //  觀察是否loading
        videoViewModel.isLoading().observe(viewLifecycleOwner, Observer {
            // A null value changes neither the spinner nor the skeleton.
            if (it != null) {
                requireView()
                    .findViewById<SwipeRefreshLayout>(R.id.video_swipe_refresh_layout)
                    .isRefreshing = it

                //  當不是loading時，隱藏骨架畫面。
                if (!it) {
                    // Runs on every transition to not-loading, including after later page fetches,
                    // not just the first load.
                    skeletonHandler.hide()
                }
            }
        })

        videoViewModel.showPosts.observe(viewLifecycleOwner, Observer {
            videoPostAdapter.submitList(it)
        })

        // Issued after the observers are registered, so the first results and loading changes
        // reach the UI.
        videoViewModel.fetchVideoList(offset = 0)
    }

    /**
     * Access is allowed when the post is free, or when the user is pro and the post has hasAuth.
     * For example, a paid post viewed by a pro user without hasAuth is blocked, and so is one
     * viewed by a non-pro user even if hasAuth is true.
     */
    override fun clickToDetail(post: VideoPost) {
        val isProUser = sharedPreferences.isProUser
        // The analytics event is chosen only by whether the post is free and is logged before the
        // access check, so blocked taps are recorded too.
        val actionType = if (post.isFree) {
            WatchMediaFree(
                accessType = AccessType.getType(isPro = sharedPreferences.isProUser),
                id = post.id
            )
        } else {
            WatchMediaPaid(
                accessType = AccessType.getType(isPro = sharedPreferences.isProUser),
                id = post.id
            )
        }
        LoggerAnalyticsAdapter.logEvent(event = actionType)

        val isAllowWatching = (isProUser && post.hasAuth) || post.isFree
        if (isAllowWatching) {
            goToDetail(post)
        } else {
            // Blocked taps do not navigate; the no-access event is sent instead.
            CommunityOutEventManager.sendVideoNoAuthEvent(requireContext())
        }
    }

    /**
     * 往下一頁
     *
     * @param post 影音貼文
     */
    private fun goToDetail(post: VideoPost) {
        // The detail screen receives the post's title, thumbnail, id and the detail part of the
        // current style.
        startActivity(
            VideoDetailActivity.createIntent(
                context = requireContext(),
                videoTitle = post.title,
                videoThumbnailUrl = post.thumbnailUrl,
                videoId = post.id,
                detailStyle = videoStyle.detailStyle
            )
        )
    }

    companion object {
        /**
         * Bundle key written by newInstance and read back in onCreate.
         */
        private const val ARG_VIDEO_STYLE_KEY = "arg_video_style_key"

        /**
         * 新的影音滑面
         *
         * @param style 影音滑面自定義外觀樣式
         */
        fun newInstance(style: CommunityVideoStyle): VideoFragment {
            // Stores the style as a Parcelable argument, so it is restored together with the
            // fragment's arguments when the fragment is recreated.
            return VideoFragment().apply {
                arguments = bundleOf(
                    ARG_VIDEO_STYLE_KEY to style
                )
            }
        }
    }
}
