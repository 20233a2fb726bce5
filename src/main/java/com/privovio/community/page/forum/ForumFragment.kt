/*
 * Shows the community forum as a RecyclerView of posts loaded by ForumViewModel, and sends each
 * user action on a post to that ViewModel, to analytics, or to the detail, photo, new-post and
 * share screens. Setup in onViewCreated runs in a fixed order: measure the screen, attach the
 * video player, wire pull-to-refresh, build the adapter, cover the list with a loading skeleton,
 * then observe LiveData and fetch the first page. The fragment is also the player's target
 * detector, reporting which visible row holds the video nearest the vertical middle of the screen.
 * Results from the detail and new-post activities return through onActivityResult, matched by the
 * request codes and extras defined in the companion object.
 */
package com.privovio.community.page.forum

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.os.Bundle
import android.transition.TransitionInflater
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.os.bundleOf
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.bumptech.glide.Glide
import com.privovio.community.R
import com.privovio.community.di.COMMUNITY_FORUM_VIEWMODEL
import com.privovio.community.di.COMMUNITY_MAIN_VIEWMODEL
import com.privovio.community.di.COMMUNITY_SHARED_PREFERENCES_NAME
import com.privovio.community.flurry.AccessType
import com.privovio.community.flurry.LoggerAnalyticsAdapter
import com.privovio.community.flurry.duration.Duration
import com.privovio.community.flurry.forum.ClickMoreFunc
import com.privovio.community.flurry.forum.ClickToNewPost
import com.privovio.community.flurry.forum.ClickToPostDetail
import com.privovio.community.flurry.forum.DeletePost
import com.privovio.community.flurry.forum.ImpeachPost
import com.privovio.community.flurry.forum.LikePost
import com.privovio.community.flurry.forum.PageFrom
import com.privovio.community.flurry.forum.SharePost
import com.privovio.community.model.SkeletonHandler
import com.privovio.community.model.forum.IForumPostView
import com.privovio.community.model.forum.IForumPromotionView
import com.privovio.community.model.forum.IVideoPlayTargetDetector
import com.privovio.community.model.outevent.CommunityOutEventManager
import com.privovio.community.page.main.CommunityMainViewModel
import com.privovio.community.page.main.LoggerFragment
import com.privovio.community.page.main.dialog.MoreActionBottomSheetDialogFragment
import com.privovio.community.page.newpost.NewPostActivity
import com.privovio.community.page.photo.detail.PhotoDetailActivity
import com.privovio.community.page.postdetail.PostDetailActivity
import com.privovio.community.source.CommunityError
import com.privovio.community.style.forum.CommunityForumStyle
import com.privovio.community.style.newpost.CommunityNewPostStyle
import com.privovio.community.utils.CommunitySharedPreferences
import com.privovio.community.variable.ForumPageSelect
import com.privovio.community.variable.forum.post.ForumPost
import com.privovio.community.variable.forum.post.message.PostMessage
import com.privovio.community.variable.forum.promotion.ForumPromotion
import com.ethanhua.skeleton.Skeleton
import com.orhanobut.logger.Logger

import java.lang.ref.WeakReference

import kotlin.math.abs

import kotlinx.coroutines.launch

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ViewModelOwner
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Implements all three view interfaces itself, so callbacks from the adapter (held through weak
 * references) and from ForumPlayVideo (through setDetect) all arrive at this instance.
 */
class ForumFragment : LoggerFragment(), IForumPostView, IForumPromotionView,
    IVideoPlayTargetDetector<ForumPost> {

    /**
     * Holds the keys shared by the argument bundle, the result intents built for other screens and
     * onActivityResult, so each key must match on both the writing and the reading side.
     */
    companion object {
        private const val ARG_PAGE_SELECT_KEY = "arg_page_select_key"
        private const val ARG_FORUM_STYLE_KEY = "arg_forum_style_key"
        private const val ARG_NEW_POST_STYLE_KEY = "arg_new_post_style_key"

        /**
         * Create an instance of [ForumFragment].
         *
         * @param pageSelect Community Forum page select.
         * @param style Community forum style.
         */
        fun newInstance(
            pageSelect: ForumPageSelect,
            style: CommunityForumStyle,
            newPostStyle: CommunityNewPostStyle
        ): ForumFragment {
            // All three values go in as parcelables under the keys that onCreate reads back, so a
            // fragment built here keeps the caller's styles.
            return ForumFragment().apply {
                arguments = bundleOf(
                    ARG_PAGE_SELECT_KEY to pageSelect,
                    ARG_FORUM_STYLE_KEY to style,
                    ARG_NEW_POST_STYLE_KEY to newPostStyle
                )
            }
        }

        /**
         * Only the page selection is stored here. A fragment given this bundle falls back to
         * default forum and new-post styles in onCreate.
         */
        fun getArguments(isShowAnnouncement: Boolean, isShowPromotions: Boolean): Bundle {
            return bundleOf(ARG_PAGE_SELECT_KEY to ForumPageSelect(isShowAnnouncement, isShowPromotions))
        }


        private const val ARG_HAS_DELETE = "intent_extra_has_delete"
        private const val ARG_DELETE_POST_ID = "intent_extra_delete_post_id"
        /**
         * Result data for the post detail screen. onActivityResult checks ARG_HAS_DELETE first and
         * ignores an id of -1, which is the default it reads when the id extra is missing.
         */
        fun createDeleteIntent(postId: Long): Intent {
            return Intent().apply {
                putExtra(ARG_HAS_DELETE, true)
                putExtra(ARG_DELETE_POST_ID, postId)
            }
        }

        private const val ARG_REPLY_ACTION_POST_KEY = "arg_detail_reply_post_key"
        /**
         * Carries no delete flag, so onActivityResult takes its non-delete branch. A null post
         * stores a null extra, and that branch then does nothing.
         */
        fun createOtherActionIntent(post: ForumPost?): Intent {
            return Intent().putExtra(ARG_REPLY_ACTION_POST_KEY, post)
        }

        /**
         * Request codes passed to startActivityForResult. onActivityResult handles only these two;
         * any other code goes straight to super.
         */
        private const val FORUM_POST_DETAIL_CODE = 2001
        private const val FORUM_POST_NEW_POST_CODE = 2002
    }

    private var pageSelect: ForumPageSelect? = null
    /**
     * Resolved in the parent fragment's scope, so the instance is shared with that parent and its
     * other children. requireParentFragment throws if this fragment is not nested in another
     * fragment; the first access is in observeViewModel.
     */
    private val mainViewModel: CommunityMainViewModel by sharedViewModel(
        COMMUNITY_MAIN_VIEWMODEL,
        owner = { ViewModelOwner.fromAny(requireParentFragment()) }
    )
    /**
     * Scoped to this fragment alone, so each ForumFragment has its own list state.
     */
    private val forumViewModel: ForumViewModel by viewModel(COMMUNITY_FORUM_VIEWMODEL)
    private val sharedPreferences: CommunitySharedPreferences by inject(
        COMMUNITY_SHARED_PREFERENCES_NAME
    )

    /**
     * Forum post list layout manager.
     */
    private lateinit var forumPostLinearLayoutManager: LinearLayoutManager
    /**
     * Filled by settingViewVisibleHeightWidth from the display size in pixels. The height is the
     * bound that getTargetPosition and getVisibleVideoPlayViewYPosition measure video rows
     * against.
     */
    private var playViewCanPlayWidth: Int = 0
    private var playViewCanPlayHeight: Int = 0

    /**
     * Forum post list adapter.
     */
    private lateinit var forumPostListAdapter: ForumPostListAdapter

    /**
     * Loading Skeleton
     */
    private lateinit var skeletonHandler: SkeletonHandler

    /**
     * Forum style.
     */
    private lateinit var forumStyle: CommunityForumStyle
    private lateinit var newPostStyle: CommunityNewPostStyle

    /**
     * Lazy because requireContext only works once the fragment is attached. It is first created
     * when settingVideoPlay runs during onViewCreated.
     */
    private val forumPlayVideo: ForumPlayVideo by lazy {
        ForumPlayVideo(requireContext())
    }

    /**
     * The getter builds a new Duration on every read, so it always reflects the current pro-user
     * flag in shared preferences.
     */
    override val duration: Duration
        get() = Duration(Duration.Page.FORUM, sharedPreferences.isProUser)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing styles fall back to defaults. pageSelect may stay null; initRecyclerViewAdapter
        // then substitutes ForumPageSelect(). With no arguments at all, only the two styles get
        // defaults.
        arguments?.apply {
            pageSelect = getParcelable(ARG_PAGE_SELECT_KEY)
            forumStyle = getParcelable(ARG_FORUM_STYLE_KEY) ?: CommunityForumStyle()
            newPostStyle = getParcelable(ARG_NEW_POST_STYLE_KEY) ?: CommunityNewPostStyle()
        } ?: let {
            forumStyle = CommunityForumStyle()
            newPostStyle = CommunityNewPostStyle()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.community_fragment_forum, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 設定該頁面之背景色
        val container =
            requireView().findViewById<ConstraintLayout>(R.id.forum_container_constraintLayout)
        container.setBackgroundColor(
            ContextCompat.getColor(requireContext(), forumStyle.backgroundColor)
        )
        // The order matters. The adapter must exist before initSkeleton binds it, and the skeleton
        // must exist before observeViewModel, whose isLoading observer calls skeletonHandler.hide
        // and whose final call starts the first fetch.
        settingViewVisibleHeightWidth()
        //播放器
        settingVideoPlay()
        // 論壇列表下拉刷新
        settingSwipeRefreshLayout()
        // 初始化論壇列表
        initRecyclerViewAdapter()
        // 初始化透明 Loading Skeleton 給未存取資料使用
        initSkeleton()
        // 初始化未登入狀態下之畫面
        initNoAuthView()

        observeViewModel()
    }


    /**
     * Sets the transitions on the host activity's window, so they apply to every shared-element
     * launch from that activity, including PostDetailActivity and PhotoDetailActivity.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // 初始化 Shared Element Transition
        requireActivity().window.apply {
            sharedElementEnterTransition =
                TransitionInflater.from(requireContext())
                    .inflateTransition(R.transition.community_post_detail_transform)
            sharedElementExitTransition =
                TransitionInflater.from(requireContext())
                    .inflateTransition(R.transition.community_post_detail_transform)
        }
    }

    override fun onResume() {
        super.onResume()
        // resumePlayer runs inside a coroutine tied to this fragment's lifecycle. onPause releases
        // the player, so playback only runs while the fragment is resumed.
        lifecycleScope.launch {
            forumPlayVideo.resumePlayer()
        }
    }


    override fun onPause() {
        super.onPause()
        forumPlayVideo.releasePlayer()
    }

    override fun onDestroyView() {
        // Clears the detector before the view is torn down, so the player no longer calls detector
        // methods that use requireView or the layout manager.
        forumPlayVideo.setDetect(null)
        super.onDestroyView()

    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs after super, and is the last call made on the player.
        forumPlayVideo.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A RESULT_OK from the detail screen means either the post was deleted or its state
        // changed. Other result codes are ignored for both requests.
        when (requestCode) {
            FORUM_POST_DETAIL_CODE -> {
                if (resultCode == Activity.RESULT_OK) {
                    Logger.d("Post status has change.")
                    //如果是刪除文章
                    data?.also { newData ->
                        if (newData.getBooleanExtra(ARG_HAS_DELETE, false)) {

                            // A missing id reads as the default -1, and then neither the refresh
                            // nor the toast happens.
                            val postId = newData.getLongExtra(ARG_DELETE_POST_ID, -1)
                            if (postId != -1L) {
                                // Rebuilds the list from the ViewModel's cache instead of
                                // refetching the whole page.
                                forumViewModel.refreshDataFromCache()

                                Toast.makeText(
                                    requireActivity(),
                                    R.string.community_delete_post_success,
                                    Toast.LENGTH_SHORT
                                ).show()
                            }

                        } else {
                            // 文章狀態有變化
                            val somPost: ForumPost? =
                                newData.getParcelableExtra(ARG_REPLY_ACTION_POST_KEY)
                            // First patches the list with the post the detail screen returned,
                            // then requests a fresh copy of that single post by its id.
                            somPost?.let {
                                forumViewModel.refreshDataFromDetail(it)
                                forumViewModel.fetchSingleArticle(postId = it.id)
                            }
                        }
                    }
                }
            }
            FORUM_POST_NEW_POST_CODE -> {
                // A new post was published, so the newest page is reloaded from the top.
                if (resultCode == Activity.RESULT_OK) {
                    // 重新拉取資料
                    forumViewModel.fetchLatestForumPage()
                }
            }
        }
        // Called after the custom handling, so requests this fragment does not recognise still
        // reach the base class.
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun settingViewVisibleHeightWidth() {
        // The window manager's default display size is in pixels, e.g. 1080 × 2340 on a portrait
        // phone gives width 1080 and height 2340.
        val windowManager = requireContext().getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = windowManager.defaultDisplay
        val size = Point()
        display.getSize(size)
        playViewCanPlayWidth = size.x
        playViewCanPlayHeight = size.y
    }

    private fun settingVideoPlay() {
        // Passing this fragment makes it the source of positions and views for choosing which
        // video to play. The listener is added to the same RecyclerView that the detector methods
        // query.
        forumPlayVideo.setDetect(this)
        val mRecyclerView = requireView().findViewById<RecyclerView>(R.id.forum_post_recyclerView)
        forumPlayVideo.addViewEventListener(mRecyclerView)
    }


    private fun settingSwipeRefreshLayout() {
        val swipeRefreshLayout =
            requireView().findViewById<SwipeRefreshLayout>(R.id.forum_post_swipeRefreshLayout)
        // A pull fetches the newest page. The spinner is switched off by the isLoading observer,
        // not here.
        swipeRefreshLayout.setOnRefreshListener {
            forumViewModel.fetchLatestForumPage()
        }
    }

    private fun initRecyclerViewAdapter() {
        // Kept in a field because onBackPressed and the detector methods read visible positions
        // from it.
        forumPostLinearLayoutManager = LinearLayoutManager(requireContext())
        val mRecyclerView = requireView().findViewById<RecyclerView>(R.id.forum_post_recyclerView)
        mRecyclerView.layoutManager = forumPostLinearLayoutManager

        // The default divider is swapped for the custom drawable only when the resource resolves;
        // otherwise the platform divider remains.
        val dividerItemDecoration = DividerItemDecoration(
            requireContext(),
            DividerItemDecoration.VERTICAL
        )
        val dividerDrawable = ResourcesCompat.getDrawable(
            resources,
            R.drawable.community_shape_forum_post_divider,
            null
        )
        dividerDrawable?.let {
            dividerItemDecoration.setDrawable(it)
        }


        //計算文章寬度
        var contentWidth =
            (resources.displayMetrics.widthPixels) - (resources.getDimension(R.dimen.community_forum_post_content_start_margin) + resources.getDimension(
                    R.dimen.community_forum_post_content_end_margin
                )).toInt()


        requireView().findViewById<RecyclerView>(R.id.forum_post_recyclerView).addItemDecoration(
            dividerItemDecoration
        )


        // Infinite scroll: once scrolling settles with no room left to scroll down, older posts
        // are requested using the last item's id as the cursor.
        requireView().findViewById<RecyclerView>(R.id.forum_post_recyclerView)
            .addOnScrollListener(object :
                RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) if (!recyclerView.canScrollVertically(
                            1
                        )
                    ) {
                        val lastIndex = forumPostListAdapter.itemCount - 1
                        // If the last index is not past the adapter's headerOffset, no post row is
                        // known to use as a cursor, so nothing is requested. For example, with
                        // itemCount 2 and headerOffset 1, the last index is 1 and the method
                        // returns.
                        if (lastIndex <= forumPostListAdapter.headerOffset) return
                        val lastPost: ForumPost = forumPostListAdapter.getItem(lastIndex)
                        forumViewModel.fetchOldPosts(lastPost.id)
                    }
                }
            })

        // contentWidth is the screen width minus the start and end content margins, e.g. 1080 −
        // (48 + 48) = 984 px, with the margin sum truncated to Int. The adapter is not set on the
        // RecyclerView here; it is passed to the skeleton builder in initSkeleton.
        forumPostListAdapter =
            ForumPostListAdapter(
                contentWidth = contentWidth,
                forumPostView = WeakReference(this),
                forumPromotionView = WeakReference(this),
                forumStyle = forumStyle,
                glideRequestManager = Glide.with(this),
                pageSelect = pageSelect ?: ForumPageSelect()
            )
    }

    /**
     * 初始化 Loading Skeleton.
     */
    private fun initSkeleton() {
        // Binds the skeleton to the forum RecyclerView and shows skeletonCount placeholder rows,
        // shimmering with the forum style's colour, angle and duration. It needs
        // forumPostListAdapter, so it must follow initRecyclerViewAdapter.
        val skeletonScreen = Skeleton
            .bind(requireView().findViewById<RecyclerView>(R.id.forum_post_recyclerView))
            .adapter(forumPostListAdapter)
            .shimmer(true)
            .color(forumStyle.skeletonStyle.shimmerColor)
            .angle(forumStyle.skeletonStyle.shimmerAngle)
            .frozen(false)
            .duration(forumStyle.skeletonStyle.shimmerDuration)
            .count(forumStyle.skeletonStyle.skeletonCount)
            .load(R.layout.community_layout_skeleton_forum_base)
            .show()
        // The skeleton is wrapped so the isLoading observer can hide it once loading finishes.
        skeletonHandler = SkeletonHandler(skeletonScreen)
    }

    /**
     * 初始化沒有權限下的介面。
     */
    private fun initNoAuthView() {
        // The fragment only forwards the event; the action taken is left to
        // CommunityOutEventManager.
        requireView().findViewById<Button>(R.id.no_auth_button).setOnClickListener {
            CommunityOutEventManager.sendForumNoAuthEvent(requireContext())
        }
    }

    /**
     * 觀察 ViewModel LiveData
     */
    private fun observeViewModel() {
        mainViewModel.apply {
            userRankingChange.observe(viewLifecycleOwner, Observer<Boolean> { isChange ->
                Logger.d("userRankingChange: $isChange")
            })
            // Each non-null community value refreshes the user's ranking in the forum ViewModel.
            community.observe(viewLifecycleOwner, Observer { community ->
                community?.let {
                    forumViewModel.refreshUserRanking(it)
                }
            })
        }
        forumViewModel.apply {
            // Swaps the not-joined screen and the post list, so exactly one of the two is visible.
            isJoin.observe(viewLifecycleOwner, Observer { isJoin ->
                if (isJoin) {
                    requireView().findViewById<NestedScrollView>(R.id.no_join_nestedScrollView).visibility =
                        View.GONE
                    requireView().findViewById<SwipeRefreshLayout>(R.id.forum_post_swipeRefreshLayout).visibility =
                        View.VISIBLE
                } else {
                    requireView().findViewById<NestedScrollView>(R.id.no_join_nestedScrollView).visibility =
                        View.VISIBLE
                    requireView().findViewById<SwipeRefreshLayout>(R.id.forum_post_swipeRefreshLayout).visibility =
                        View.GONE
                }
            })
            // The refresh spinner follows every loading change. The skeleton is hidden whenever
            // loading ends, so hide is called again after each later load.
            isLoading.observe(viewLifecycleOwner, Observer { isLoading ->
                requireView().findViewById<SwipeRefreshLayout>(R.id.forum_post_swipeRefreshLayout).isRefreshing =
                    isLoading
                if (!isLoading) {
                    skeletonHandler.hide()
                }
            })
            error.observe(viewLifecycleOwner, Observer<CommunityError> { error ->
                Logger.d("error: $error")
            })

            // On failure or success the dialog tagged "Progressing" is dismissed, so it never
            // stays on screen after a delete finishes.
            deletePostError.observe(viewLifecycleOwner, Observer { throwable ->
                throwable?.let {
                    Logger.d("deletePostError: $it")
                    hideProgressingDialog()
                }

            })

            deletePostSuccess.observe(viewLifecycleOwner, Observer { success ->
                success?.let {
                    hideProgressingDialog()

                    // The delete is logged only on success, with the user's access type and the
                    // forum as the source page.
                    LoggerAnalyticsAdapter.logEvent(
                        DeletePost(
                            AccessType.getType(sharedPreferences.isProUser),
                            PageFrom.FORUM
                        )
                    )

                    Toast.makeText(
                        this@ForumFragment.requireActivity(),
                        R.string.community_delete_post_success,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            })

            impeachError.observe(viewLifecycleOwner, Observer<Throwable> { throwable ->
                Logger.d("impeachError: $throwable")
            })
            // As with deletes, the event and toast come only after the ViewModel reports success.
            impeachSuccess.observe(viewLifecycleOwner, Observer { unit ->
                unit?.let {
                    LoggerAnalyticsAdapter.logEvent(
                        ImpeachPost(
                            AccessType.getType(sharedPreferences.isProUser),
                            PageFrom.FORUM
                        )
                    )
                    Toast.makeText(
                        this@ForumFragment.requireActivity(),
                        R.string.community_impeach_post_success,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            })

            // The header is updated before the list is submitted, so the page's header and posts
            // both reach the adapter from the same emission.
            forumPage.observe(viewLifecycleOwner, Observer { forumPage ->
                forumPage?.let {
                    forumPostListAdapter.updateHeader(it.header)
                    forumPostListAdapter.submitList(it.posts)
                }
            })
            // The first fetch starts only after every observer is registered, so the first
            // loading, join and page results are all seen.
            fetchLatestForumPage()
        }
    }

    override fun onBackPressed(): Boolean {
        // Returns true only when the list is already at the top or nothing is laid out. Otherwise
        // it scrolls to the top and returns false. For example, first visible 10 animates
        // smoothly, while 40 jumps instantly to avoid a long animation.
        val position = forumPostLinearLayoutManager.findFirstVisibleItemPosition()
        return if (position != RecyclerView.NO_POSITION && position != 0) {
            if (position <= 15) {
                requireView().findViewById<RecyclerView>(R.id.forum_post_recyclerView)
                    .smoothScrollToPosition(0)
            } else {
                requireView().findViewById<RecyclerView>(R.id.forum_post_recyclerView)
                    .scrollToPosition(0)
            }
            false
        } else {
            true
        }
    }

    /**
     * Looks up the dialog by its "Progressing" tag in the child fragment manager and dismisses it
     * when one is found.
     */
    private fun hideProgressingDialog() {
        (childFragmentManager.findFragmentByTag("Progressing") as? DialogFragment)
            ?.dismiss()
    }

    /**
     * The transition name follows the post's message type, so the shared element matches the
     * image, video or text view on the detail screen. A null view gives null options and a plain
     * launch.
     */
    private fun showPostDetailByTransition(post: ForumPost, view: View?) {
        LoggerAnalyticsAdapter.logEvent(ClickToPostDetail(AccessType.getType(sharedPreferences.isProUser)))

        val options = view?.let {
            ActivityOptionsCompat.makeSceneTransitionAnimation(
                requireActivity(),
                it,
                when (post.message.getType()) {
                    PostMessage.Type.Images -> {
                        getString(R.string.community_forum_post_transition_image_name)
                    }
                    PostMessage.Type.Video -> {
                        getString(R.string.community_forum_post_transition_video_name)
                    }
                    PostMessage.Type.Text -> {
                        getString(R.string.community_forum_post_transition_text_name)
                    }
                }
            )
        }
        // Uses the detail request code so onActivityResult can apply deletes or state changes. The
        // community value may be null if the main ViewModel has not emitted one yet.
        startActivityForResult(
            PostDetailActivity.createIntent(
                requireContext(),
                post,
                mainViewModel.community.value,
                forumStyle.postDetailStyle
            ),
            FORUM_POST_DETAIL_CODE,
            options?.toBundle()
        )
    }

    // region IForumPostView Method
    override fun clickDetail(post: ForumPost, view: View?) {
        Logger.d("post: $post")
        showPostDetailByTransition(post, view)
    }

    override fun clickMoreAction(post: ForumPost) {
        Logger.d("post: $post")

        LoggerAnalyticsAdapter.logEvent(
            ClickMoreFunc(
                AccessType.getType(
                    sharedPreferences.isProUser
                ), PageFrom.FORUM
            )
        )

        // The current user's author value lets the bottom sheet decide which actions to show for
        // this post.
        val userId = forumViewModel.user.author
        MoreActionBottomSheetDialogFragment.newInstance(post, userId)
            .show(
                childFragmentManager,
                MoreActionBottomSheetDialogFragment::class.java.simpleName
            )
    }

    override fun clickExpand(post: ForumPost) {
        Logger.d("post: $post")
        // Expansion state lives in the ViewModel, which emits a new page for the adapter.
        forumViewModel.expandPost(post)
    }

    override fun likePost(post: ForumPost) {
        Logger.d("post: $post")

        LoggerAnalyticsAdapter.logEvent(
            LikePost(
                AccessType.getType(
                    sharedPreferences.isProUser
                ), PageFrom.FORUM
            )
        )

        // The like goes through the ViewModel, and the list updates through the forumPage
        // observer.
        forumViewModel.likePost(post)
    }

    override fun clickToDiscuss(post: ForumPost, view: View?) {
        Logger.d("post: $post")
        showPostDetailByTransition(post, view)
    }

    override fun clickPhoto(imageUrl: String?, imageView: View?) {
        // A null URL does nothing. Without a view the photo screen opens without a shared-element
        // animation.
        imageUrl?.let {
            // 顯示大圖
            val options = imageView?.let {
                ActivityOptionsCompat.makeSceneTransitionAnimation(
                    requireActivity(),
                    it,
                    getString(R.string.community_photo_image_shared_element_transition_name)
                )
            }
            startActivity(PhotoDetailActivity.createIntent(requireContext(), it), options?.toBundle())
        }
    }

    override fun sharePost(post: ForumPost) {
        LoggerAnalyticsAdapter.logEvent(
            SharePost(
                AccessType.getType(
                    sharedPreferences.isProUser
                ), PageFrom.FORUM
            )
        )

        // Share the link of this post as plain text.
        val link: String = getString(R.string.community_share_url_template, post.id)
        // A plain-text ACTION_SEND shown in a chooser lets the user pick any app that can share
        // text.
        val shareIntent = Intent().apply {
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_TEXT, link)
            type = "text/plain"
        }
        startActivity(
            Intent.createChooser(
                shareIntent,
                getString(R.string.community_share_post_title)
            )
        )
    }

    // endregion

    // region IForumPromotionView Method
    override fun clickAnnouncement(announcement: String) {
        // Announcement and promotion taps are only logged, with no navigation.
        Logger.d(announcement)
    }

    override fun clickPromotion(promotion: ForumPromotion) {
        Logger.d("promotion: $promotion")
    }

    override fun clickNewPost() {
        Logger.d("New Post")

        LoggerAnalyticsAdapter.logEvent(ClickToNewPost(AccessType.getType(sharedPreferences.isProUser)))

        // The click is logged before the check, so non-pro users are counted too, but they only
        // see a toast.
        if (! sharedPreferences.isProUser) {
            Toast.makeText(requireActivity(), "您尚未取得發文權限", Toast.LENGTH_SHORT).show()
            return
        }

        // On RESULT_OK, onActivityResult reloads the newest page.
        startActivityForResult(NewPostActivity.createIntent(requireContext(), newPostStyle),
            FORUM_POST_NEW_POST_CODE
        )
    }
    // endregion

    // region IVideoPlayTargetDetector<ForumPost> Method

    override fun getFirstVisiblePosition(): Int {
        // Positions come from the layout manager and may be RecyclerView.NO_POSITION (-1) when
        // nothing is laid out, which getTargetPosition treats as no target.
        return forumPostLinearLayoutManager.findFirstVisibleItemPosition()
    }

    override fun getLastVisiblePosition(): Int {
        return forumPostLinearLayoutManager.findLastVisibleItemPosition()
    }

    /**
     * Picks the row whose video top is closest to half the screen height. Example: height 2000
     * gives a middle of 1000. For visible rows 3..5 with Y values −2000, 800, −2000, the distances
     * are 3000, 200, 3000. The minimum 200 is below 2000, so the result is index 1 + 3 = row 4.
     */
    override fun getTargetPosition(isEndOfList: Boolean): Int {
        val videoPlayViewCanPlayHeightMax = playViewCanPlayHeight
        var targetPosition = 0

        if (!isEndOfList) {
            val startPosition = getFirstVisiblePosition()
            val endPosition = getLastVisiblePosition()
            // −1 tells the caller no row should play.
            if (startPosition < 0 || endPosition < 0) return -1
            // When only one row is visible, it is returned without checking whether it holds a
            // video.
            if (startPosition == endPosition) return startPosition
            //播放面積最多的影片
            val videoListYPositionArray: MutableList<Int> = arrayListOf()
            for (targetPosition in startPosition..endPosition) {
                videoListYPositionArray.add(
                    getVisibleVideoPlayViewYPosition(
                        targetPosition
                    )
                )
            }

            //計算錘子至最大的影片
            val hammerY = videoPlayViewCanPlayHeightMax / 2
            val hammerPositionArray: MutableList<Int> = arrayListOf()
            for (videoListYPosition in videoListYPositionArray) {
                hammerPositionArray.add(abs(videoListYPosition - hammerY))
            }

            // Rows without a visible video report −height, giving a distance of at least 1.5 ×
            // height. If every row is like that, the minimum reaches the height bound and −1 is
            // returned.
            val minDistinct = hammerPositionArray.minOrNull() ?: return -1

            if (minDistinct >= videoPlayViewCanPlayHeightMax) {
                return -1
            } else {
                // On a tie the later row wins, and the index in the list is shifted back to an
                // adapter position.
                targetPosition =
                    hammerPositionArray.indexOfLast { it == minDistinct }; if (targetPosition == -1) return -1
                targetPosition += startPosition
                return targetPosition
            }
        } else {
            // At the end of the list the last adapter item is chosen without measuring views.
            targetPosition = forumPostListAdapter.itemCount - 1
        }
        return targetPosition
    }

    /**
     * Returns the video container's top Y in the window, or −playViewCanPlayHeight when the row
     * has no laid-out child, no container, a zero height, or a bottom at or past the screen
     * height.
     */
    override fun getVisibleVideoPlayViewYPosition(playPosition: Int): Int {
        var videoVisibleYPosition = 0
        // RecyclerView children are indexed from the first laid-out row, so adapter position 7
        // with first visible 5 maps to child index 2.
        val firstPlayPosition = playPosition - getFirstVisiblePosition()

        val child = getViewChildAt(firstPlayPosition)
        if (child != null) {
            child.findViewById<View>(R.id.video_play_container_frameLayout)?.let { v ->
                if (v.height <= 0) return -playViewCanPlayHeight
                val listLocation = IntArray(2)
                v.getLocationInWindow(listLocation)
                videoVisibleYPosition = listLocation[1]
                // A video whose bottom reaches the screen height counts as not playable, even if
                // its top is on screen.
                if (videoVisibleYPosition + v.height >= playViewCanPlayHeight) videoVisibleYPosition =
                    -playViewCanPlayHeight
            } ?: let {
                return -playViewCanPlayHeight
            }


        } else {
            return -playViewCanPlayHeight
        }
        return videoVisibleYPosition
    }

    override fun getViewChildAt(index: Int): View? {
        // Indexes laid-out children, not adapter positions; callers must convert first as
        // getVisibleVideoPlayViewYPosition does.
        return requireView().findViewById<RecyclerView>(R.id.forum_post_recyclerView).getChildAt(index)
    }

    override fun getData(index: Int): ForumPost {
        return forumPostListAdapter.getItem(index)
    }

    /**
     * Only posts whose message type is Video are candidates for playback.
     */
    override fun isDataNeedToPlay(data: ForumPost): Boolean {
        return data.message.getType() == PostMessage.Type.Video
    }

    override fun isIndexAvailable(index: Int): Boolean {
        // Bounds checking is left to the adapter, which knows its own header and item layout.
        return forumPostListAdapter.isIndexAvailable(index)
    }

    /**
     * The RecyclerView's scrollability in the given direction, which the player can use to tell
     * whether the list end has been reached.
     */
    override fun recyclerViewCanScrollVertically(direction: Int): Boolean {
        return requireView().findViewById<RecyclerView>(R.id.forum_post_recyclerView)
            .canScrollVertically(direction)
    }

    // endregion
}
