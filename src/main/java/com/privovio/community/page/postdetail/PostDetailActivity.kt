/*
 * Shows one forum post with its replies in a list and lets the user reply, like, share, impeach or
 * delete it. onCreate reads the post, community and style from the extras that createIntent puts
 * in, then sets up the toolbar, reply box, list and style before it observes the view models and
 * requests the detail. PostDetailViewModel, built with the post, supplies the header and the reply
 * list, while ForumViewModel reports delete and impeach outcomes. Adapter callbacks arrive through
 * IForumPostView and IReplyView, log an analytics event and pass the action to a view model. On
 * back or delete the activity returns a result intent built by ForumFragment.
 */
package com.privovio.community.page.postdetail

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.transition.TransitionInflater
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.privovio.community.R
import com.privovio.community.di.COMMUNITY_FORUM_VIEWMODEL
import com.privovio.community.di.COMMUNITY_POST_DETAIL_VIEWMODEL
import com.privovio.community.di.COMMUNITY_SHARED_PREFERENCES_NAME
import com.privovio.community.flurry.AccessType
import com.privovio.community.flurry.LoggerAnalyticsAdapter
import com.privovio.community.flurry.forum.ClickMoreFunc
import com.privovio.community.flurry.forum.DeletePost
import com.privovio.community.flurry.forum.ImpeachPost
import com.privovio.community.flurry.forum.LikePost
import com.privovio.community.flurry.forum.PageFrom
import com.privovio.community.flurry.forum.SharePost
import com.privovio.community.flurry.forum.detail.LikeReply
import com.privovio.community.flurry.forum.detail.ReplyFail
import com.privovio.community.flurry.forum.detail.ReplySuccess
import com.privovio.community.model.forum.IForumPostView
import com.privovio.community.model.postdetail.IReplyView
import com.privovio.community.page.forum.ForumFragment
import com.privovio.community.page.forum.ForumViewModel
import com.privovio.community.page.main.dialog.MoreActionBottomSheetDialogFragment
import com.privovio.community.page.main.dialog.ProgressingDialogFragment
import com.privovio.community.page.photo.detail.PhotoDetailActivity
import com.privovio.community.source.remote.service.mobile.ocean.exception.OceanV0Exception
import com.privovio.community.style.common.EditTextStyle
import com.privovio.community.style.forum.detail.ForumPostDetailStyle
import com.privovio.community.utils.CommunitySharedPreferences
import com.privovio.community.variable.Community
import com.privovio.community.variable.forum.post.ForumPost
import com.privovio.community.variable.postdetail.Reply
import com.privovio.tools_android.extension.hideKeyBoard
import java.lang.ref.WeakReference
import kotlinx.android.synthetic.main.community_activity_post_detail.*
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.parametersOf

/**
 * 貼文詳細頁
 */
internal class PostDetailActivity : AppCompatActivity(), IForumPostView, IReplyView {

	/**
	 * Extra keys shared by createIntent and onCreate; both sides must use the same constants, or
	 * the extras read back as null.
	 */
	companion object {
		private const val POST_KEY = "community_post_key"
		private const val COMMUNITY_KEY = "community_community_key"

		private const val POST_DETAIL_STYLE_KEY = "community_forum_post_detail_style"

		/**
		 * The post, community and style travel as Parcelable extras because onCreate reads them
		 * with getParcelableExtra. A null community means no user rank update is requested.
		 */
		fun createIntent(
			context: Context,
			post: ForumPost,
			community: Community?,
			detailStyle: ForumPostDetailStyle
		): Intent {
			return Intent(context, PostDetailActivity::class.java)
				.putExtra(POST_KEY, post)
				.putExtra(COMMUNITY_KEY, community)
				.putExtra(POST_DETAIL_STYLE_KEY, detailStyle)
		}
	}

	/**
	 * Stays null if the extra is missing, and then initRecyclerView builds no adapter.
	 */
	private var showPost: ForumPost? = null
	private var community: Community? = null
	/**
	 * Always assigned in onCreate, with a default style when the extra is absent, so initToolbar
	 * and setStyle can read it.
	 */
	private lateinit var postDetailStyle: ForumPostDetailStyle
	/**
	 * Assigned only inside initRecyclerView when showPost is non-null, yet the reply, back and
	 * observer code all read it.
	 */
	internal lateinit var detailAdapter: PostDetailAdapter

	private lateinit var detailLayoutManager: LinearLayoutManager
	/**
	 * Refreshed by the scroll listener. It becomes RecyclerView.NO_POSITION (-1) when no item is
	 * completely visible.
	 */
	internal var lastVisiblePosition: Int = 0

	/**
	 * Lazy, so the view model is built only after onCreate has read showPost from the intent;
	 * touching it earlier would pass null as its parameter.
	 */
	private val postDetailViewModel by lazy {
		getViewModel<PostDetailViewModel>(COMMUNITY_POST_DETAIL_VIEWMODEL) {
			parametersOf(showPost)
		}
	}

	/**
	 * Only this view model's delete and impeach results are observed here.
	 */
	private val forumPostViewModel by lazy {
		getViewModel<ForumViewModel>(COMMUNITY_FORUM_VIEWMODEL)
	}

	private val viewTreePreDrawObserver by lazy {
		ViewTreePreDrawObserver(
			this
		)
	}

	/**
	 * Read only for isProUser, which chooses the AccessType attached to every analytics event.
	 */
	private val sharedPreferences: CommunitySharedPreferences by inject(
		COMMUNITY_SHARED_PREFERENCES_NAME
	)

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.community_activity_post_detail)

		// Runs before any view model access, because the detail view model's lazy block captures
		// showPost.
		intent?.let {
			showPost = it.getParcelableExtra(POST_KEY)
			community = it.getParcelableExtra(COMMUNITY_KEY)
			postDetailStyle = it.getParcelableExtra<ForumPostDetailStyle?>(POST_DETAIL_STYLE_KEY)
				?: ForumPostDetailStyle()
		}

		// The same transform is used for enter and exit, so the shared element animates back when
		// the page closes.
		TransitionInflater.from(this@PostDetailActivity).apply {
			window.sharedElementEnterTransition =
				inflateTransition(R.transition.community_post_detail_transform)
			window.sharedElementExitTransition =
				inflateTransition(R.transition.community_post_detail_transform)
		}


		post_detail_container_constrainLayout.setOnClickListener {
			hideKeyBoard()
		}
		// Holds the shared-element enter transition until startPostponedEnterTransition is called,
		// so it can wait for the post content to be laid out.
		postponeEnterTransition()

		// Toolbar and reply setup need only views and style. The list must be built before
		// observeViewModel, whose observers and fetch push data into detailAdapter.
		initToolbar()
		initReply()
		initRecyclerView()
		setStyle()
		observeViewModel()
	}

	override fun onBackPressed() {
		// When the view model flags hasDoSomethingWithPost, the caller gets the current header
		// post so it can refresh its copy; otherwise RESULT_CANCELED tells it nothing changed.
		if (postDetailViewModel.hasDoSomethingWithPost) {
			setResult(Activity.RESULT_OK, ForumFragment.createOtherActionIntent(detailAdapter.headerData))
		} else {
			setResult(Activity.RESULT_CANCELED)
		}
		super.onBackPressed()
	}

	private fun initToolbar() {
		post_detail_toolbar.setNavigationIcon(postDetailStyle.backIcon)
		post_detail_toolbar.setNavigationOnClickListener {
			onBackPressed()
		}
	}

	private fun initRecyclerView() {
		showPost?.let {
			// getDimension returns pixels as floats, and the sum is truncated after adding. For
			// example, a width of 1080 with margins of 42.5 and 42.5 gives 85 and a contentWidth
			// of 995.
			val wholeWidth = resources.displayMetrics.widthPixels
			val borderMargin =
				(resources.getDimension(R.dimen.community_forum_post_content_start_margin) + resources.getDimension(
					R.dimen.community_forum_post_content_end_margin
				)).toInt()
			val contentWidth = wholeWidth - borderMargin

			// The divider is added only if the drawable resolves; otherwise the list has no
			// separators.
			ResourcesCompat.getDrawable(resources, R.drawable.community_shape_post_detail_reply_divider, null)?.let {
				val dividerItemDecoration =
					DividerItemDecoration(this@PostDetailActivity, RecyclerView.VERTICAL)
				dividerItemDecoration.setDrawable(it)
				post_detail_recyclerView.addItemDecoration(dividerItemDecoration)
			}

			detailLayoutManager = LinearLayoutManager(this)
			// Both callback interfaces are held through WeakReference, so the adapter keeps no
			// strong reference to the activity.
			detailAdapter = PostDetailAdapter(
				headerData = it,
				style = postDetailStyle,
				requestManager = Glide.with(this),
				iForumPostView = WeakReference(this@PostDetailActivity),
				iReplyView = WeakReference(this),
				contentWidth = contentWidth
			)

			post_detail_recyclerView.layoutManager = detailLayoutManager
			post_detail_recyclerView.viewTreeObserver.addOnPreDrawListener(viewTreePreDrawObserver)
			// The position is recorded when a fling starts settling and again when scrolling
			// stops. Dragging alone leaves the value unchanged.
			post_detail_recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
				override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
					super.onScrollStateChanged(recyclerView, newState)
					when (newState) {
						RecyclerView.SCROLL_STATE_SETTLING -> {
							lastVisiblePosition =
								detailLayoutManager.findLastCompletelyVisibleItemPosition()
						}
						RecyclerView.SCROLL_STATE_IDLE -> {
							lastVisiblePosition =
								detailLayoutManager.findLastCompletelyVisibleItemPosition()
						}
					}
				}
			})
			post_detail_recyclerView.addOnLayoutChangeListener(
				LayoutChangeListener(
					this
				)
			)
			// The adapter is attached last, after the layout manager and listeners are in place.
			post_detail_recyclerView.adapter = detailAdapter

		}
	}

	private fun initReply() {
		reply_send_imageView.setOnClickListener {
			val replyContent = findViewById<EditText>(R.id.reply_editText).text.toString()
			// Empty or whitespace-only text sends nothing and shows no progress dialog.
			if (replyContent.isBlank()) return@setOnClickListener
			postDetailViewModel.replyPost(replyContent, detailAdapter.headerData)
			// The "Progressing" tag is how the replyResult observer finds this dialog to dismiss
			// it, so both strings must match.
			ProgressingDialogFragment.newInstance().show(supportFragmentManager, "Progressing")
		}
	}

	private fun setStyle() {
		// Each colour and icon field is a resource id, resolved through ContextCompat or set
		// directly on the view.
		with(postDetailStyle) {
			post_detail_container_constrainLayout.setBackgroundColor(
				ContextCompat.getColor(
					this@PostDetailActivity,
					backgroundColor
				)
			)

			findViewById<TextView>(R.id.page_name_textView).run {
				this.setText(title)
				this.setTextColor(ContextCompat.getColor(this@PostDetailActivity, titleTextColor))
			}

			findViewById<EditText>(R.id.reply_editText).run {
				EditTextStyle.applyStyleToView(this, editTextStyle)
			}
			reply_container_constrainLayout.setBackgroundColor(
				ContextCompat.getColor(
					this@PostDetailActivity,
					editSpaceBackgroundColor
				)
			)

			reply_send_imageView.run {
				setImageResource(sendIcon)
				imageTintList =
					ColorStateList.valueOf(ContextCompat.getColor(this@PostDetailActivity, sendIconTintColor))
			}

		}
	}

	private fun observeViewModel() {
		// Every observer is bound to this activity's lifecycle, so updates stop once it is
		// destroyed.
		forumPostViewModel.deletePostError.observe(this, Observer {
			Toast.makeText(this, R.string.community_delete_post_error, Toast.LENGTH_SHORT).show()
		})

		forumPostViewModel.deletePostSuccess.observe(this, Observer {
			if (it != null) {
				LoggerAnalyticsAdapter.logEvent(
					DeletePost(
						AccessType.getType(sharedPreferences.isProUser),
						PageFrom.POST_DETAIL_PAGE
					)
				)
				// The delete result carries the post id, or -1 when showPost is null.
				// finishAfterTransition then plays the shared-element exit.
				setResult(
					Activity.RESULT_OK,
					ForumFragment.createDeleteIntent(showPost?.id ?: -1L))
				finishAfterTransition()
			}
		})

		forumPostViewModel.impeachSuccess.observe(this, Observer {
			if (it != null) {
				LoggerAnalyticsAdapter.logEvent(
					ImpeachPost(
						AccessType.getType(sharedPreferences.isProUser),
						PageFrom.POST_DETAIL_PAGE
					)
				)
				Toast.makeText(this, R.string.community_impeach_post_success, Toast.LENGTH_SHORT)
					.show()
			}
		})

		// The progress dialog is dismissed on both success and failure. Only success clears the
		// input and logs ReplySuccess, while failure details are logged by the replyPostError
		// observer.
		postDetailViewModel.replyResult.observe(this, Observer { isSuccess ->
			if (isSuccess) {
				findViewById<EditText>(R.id.reply_editText).text.clear()
				LoggerAnalyticsAdapter.logEvent(
					ReplySuccess(
						AccessType.getType(
							sharedPreferences.isProUser
						)
					)
				)
			}

			supportFragmentManager.findFragmentByTag("Progressing")?.let {
				(it as? DialogFragment)?.dismiss()
			}
		})

		// The header post is replaced first, then the fetched replies are submitted as the list
		// contents; a null detail changes nothing.
		postDetailViewModel.postDetail.observe(this, Observer {
			it?.let { postDetail ->
				detailAdapter.updateHeader(postDetail.post)
				detailAdapter.submitList(postDetail.replies)
			}
		})

		postDetailViewModel.fetchDetailError.observe(this, Observer {
			it?.let {
				Toast.makeText(this, R.string.community_fetch_post_detail_error, Toast.LENGTH_SHORT)
					.show()
			}
		})

		postDetailViewModel.expandError.observe(
			this,
			ExpandErrorObserver(

			)
		)

		postDetailViewModel.likeReplyError.observe(
			this,
			LikeReplyErrorObserver(

			)
		)

		// OceanV0Exception supplies a server code and message. Any other error is logged with code
		// -1 and an empty string when its message is null, and either way a toast is shown.
		postDetailViewModel.replyPostError.observe(this, Observer {
			it?.let { error ->
				if (error is OceanV0Exception) {
					LoggerAnalyticsAdapter.logEvent(
						ReplyFail(
							AccessType.getType(sharedPreferences.isProUser),
							error.code,
							error.message
						)
					)
				} else {
					LoggerAnalyticsAdapter.logEvent(
						ReplyFail(
							AccessType.getType(sharedPreferences.isProUser),
							-1,
							error.message ?: ""
						)
					)
				}
				Toast.makeText(this, R.string.community_reply_post_error, Toast.LENGTH_SHORT).show()

			}
		})

		postDetailViewModel.likePostError.observe(
			this,
			LikePostErrorObserver(

			)
		)

		postDetailViewModel.updateUserRankError.observe(
			this,
			UpdateUserRankErrorObserver(

			)
		)

		// The rank update is requested only when a community was passed in.
		community?.run {
			postDetailViewModel.updateUserRank(this)
		}

		// The fetch comes last, so every observer above is registered before any result arrives.
		postDetailViewModel.fetchDetail()
	}

	override fun clickDetail(post: ForumPost, view: View?) {
		hideKeyBoard()
	}

	override fun clickMoreAction(post: ForumPost) {
		LoggerAnalyticsAdapter.logEvent(
			ClickMoreFunc(
				AccessType.getType(sharedPreferences.isProUser),
				PageFrom.POST_DETAIL_PAGE
			)
		)
		// The author from the view model's user goes with the post, and isFromActivity is set to
		// true.
		MoreActionBottomSheetDialogFragment.newInstance(
			post,
			postDetailViewModel.user.author,
			isFromActivity = true
		).show(supportFragmentManager, "MoreActionBottomSheetDialogFragment")
	}

	override fun clickExpand(post: ForumPost) {
		postDetailViewModel.expandPost(post)
	}

	override fun likePost(post: ForumPost) {
		LoggerAnalyticsAdapter.logEvent(
			LikePost(
				AccessType.getType(sharedPreferences.isProUser),
				PageFrom.POST_DETAIL_PAGE
			)
		)
		postDetailViewModel.likePost(post)
	}



	/**
	 * A null URL opens nothing. A null view still opens the photo page, but with a null options
	 * bundle and so no shared-element animation.
	 */
	override fun clickPhoto(imageUrl: String?, imageView: View?) {
		imageUrl?.let {
			val option = imageView?.let {
				ActivityOptionsCompat.makeSceneTransitionAnimation(
					this@PostDetailActivity,
					imageView,
					getString(R.string.community_photo_image_shared_element_transition_name)
				)
			}
			startActivity(
				PhotoDetailActivity.createIntent(
					this@PostDetailActivity,
					imageUrl
				),
				option?.toBundle()
			)
		}
	}

	override fun clickToDiscuss(post: ForumPost, view: View?) {

	}

	override fun sharePost(post: ForumPost) {
		LoggerAnalyticsAdapter.logEvent(
			SharePost(
				AccessType.getType(sharedPreferences.isProUser),
				PageFrom.POST_DETAIL_PAGE
			)
		)
		// The share text is the URL template filled with the post id, sent as plain text through a
		// chooser.
		val shareContent = getString(R.string.community_share_url_template, post.id)
		val shareIntent = Intent(Intent.ACTION_SEND).apply {
			putExtra(Intent.EXTRA_TEXT, shareContent)
			type = "text/plain"
		}
		startActivity(
			Intent.createChooser(
				shareIntent, getString(R.string.community_share_post_title)
			)
		)
	}

	/**
	 * The like is logged before it is handed to the view model, so the event is recorded even if
	 * the request later fails.
	 */
	override fun clickLikeReply(reply: Reply) {
		LoggerAnalyticsAdapter.logEvent(
			LikeReply(
				AccessType.getType(sharedPreferences.isProUser)
			)
		)
		postDetailViewModel.likeReply(reply)
	}
}
