/*
 * Shows a 3-column grid of photos that reloads from offset 0 on pull-to-refresh and asks for more,
 * at an offset equal to the current item count, whenever scrolling stops at the bottom.
 * onViewCreated builds the layout manager and adapter. onActivityCreated then subscribes to the
 * view model, and that order matters: the showPhotos observer and onBackPressed use lateinit
 * fields that initRecyclerView sets. The view model's LiveData feeds the adapter list and the
 * refresh spinner. A back press first scrolls the grid to the top, and a tapped item opens the
 * detail screen.
 */
package com.privovio.community.page.photo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.lifecycle.observe
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.privovio.community.R
import com.privovio.community.di.COMMUNITY_PHOTO_VIEWMODEL
import com.privovio.community.di.COMMUNITY_SHARED_PREFERENCES_NAME
import com.privovio.community.flurry.duration.Duration
import com.privovio.community.model.photo.IPhotoView
import com.privovio.community.page.main.LoggerFragment
import com.privovio.community.page.photo.detail.PhotoDetailActivity
import com.privovio.community.utils.CommunitySharedPreferences
import java.lang.ref.WeakReference
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class PhotoFragment : LoggerFragment(), IPhotoView {

	companion object {

		/**
		 * 欄數
		 */
		private const val SPAN_COUNT = 3

		/**
		 * 產生快照的 fragment
		 */
		fun newInstance(): PhotoFragment = PhotoFragment()
	}

	/**
	 * This is rebuilt on each read, so the pro-user flag reflects the current shared preferences.
	 */
	override val duration: Duration
		get() = Duration(Duration.Page.ARTICLE, sharedPreferences.isProUser)

	private val photoViewModel by viewModel<PhotoViewModel>(COMMUNITY_PHOTO_VIEWMODEL)

	private val sharedPreferences by inject<CommunitySharedPreferences>(
		COMMUNITY_SHARED_PREFERENCES_NAME)

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {
		super.onCreateView(inflater, container, savedInstanceState)

		return inflater.inflate(R.layout.community_fragment_photo, container, false)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		initSwipeRefresh()
		initRecyclerView()
	}

	/**
	 * Returns true when no scroll was needed, and false after it starts a scroll toward the top.
	 */
	override fun onBackPressed(): Boolean {
		return photoGridLayoutManager.run {
			when (findFirstVisibleItemPosition()) {
				RecyclerView.NO_POSITION -> {
					// 沒吃到
					true
				}
				// When the first item is visible but the nested scroll view cannot scroll up any
				// further, the grid is already at the top.
				0 -> {
					// 完全吃到，無圖
					if (!requireView().findViewById<NestedScrollView>(R.id.photos_nestedScrollView)
							.canScrollVertically(-1)) {
						true
					} else {
						if (photoAdapter.itemCount <= 0) {
							true
						} else if (photoAdapter.itemCount / 3 > 15) {
							requireView().findViewById<NestedScrollView>(R.id.photos_nestedScrollView)
								.scrollTo(0, 0)
							false
						} else {
							// 移動到最上方
							requireView().findViewById<NestedScrollView>(R.id.photos_nestedScrollView)
								.smoothScrollTo(0, 0)
							false
						}
					}
				}
				else -> {
					// 部分吃到，先backToTop
					requireView().findViewById<RecyclerView>(R.id.photos_recyclerView)
						.scrollToPosition(0)
					false
				}
			}
		}
	}

	/**
	 * 初始化下拉更新
	 */
	private fun initSwipeRefresh() {
		requireView().findViewById<SwipeRefreshLayout>(R.id.photos_swipeRefreshLayout)
			.setOnRefreshListener {
				// The spinner is turned off only through the isLoading observer.
				photoViewModel.fetchPhotos(0)
			}
	}

	private lateinit var photoGridLayoutManager: GridLayoutManager
	private lateinit var photoAdapter: PhotosAdapter

	private fun initRecyclerView() {

		// 設定圖片排版
		photoGridLayoutManager = GridLayoutManager(requireContext(), SPAN_COUNT)

		requireView().findViewById<RecyclerView>(R.id.photos_recyclerView).apply {
			layoutManager = photoGridLayoutManager

			addItemDecoration(PhotosDividerItemDecoration(requireContext(), SPAN_COUNT))

			addOnScrollListener(object : RecyclerView.OnScrollListener() {
				override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
					super.onScrollStateChanged(recyclerView, newState)
					// This fires on each idle state while the outer scroll view cannot scroll
					// down. For example, with 30 items shown it requests fetchPhotos(30).
					if (newState == RecyclerView.SCROLL_STATE_IDLE &&
						requireView().findViewById<NestedScrollView>(R.id.photos_nestedScrollView).canScrollVertically(
							1
						).not()
					) {
						photoViewModel.fetchPhotos(photoAdapter.itemCount)
					}
				}
			})

			// The adapter receives the fragment as IPhotoView through a weak reference, so it does
			// not keep the fragment reachable.
			photoAdapter = PhotosAdapter(
				glide = Glide.with(this@PhotoFragment),
				photoView = WeakReference(this@PhotoFragment))
			adapter = photoAdapter
		}
	}

	override fun onActivityCreated(savedInstanceState: Bundle?) {
		super.onActivityCreated(savedInstanceState)
		observeViewModel()
	}

	private fun observeViewModel() {

		// Fetch errors are observed but not acted on.
		photoViewModel.fetchPhotosError.observe(viewLifecycleOwner) {
		}

		photoViewModel.showPhotos.observe(viewLifecycleOwner,
			Observer { showHotGroups ->
				photoAdapter.submitList(showHotGroups)
			})

		photoViewModel.isLoading.observe(viewLifecycleOwner,
			Observer { isLoading ->
				isLoading?.also {
					// A null loading value leaves the spinner as it is.
					requireView().findViewById<SwipeRefreshLayout>(R.id.photos_swipeRefreshLayout).isRefreshing =
						it
				}
			})

		// The profile image is loaded once with a circle crop, and the placeholder shows until the
		// load completes.
		Glide.with(this)
			.load(photoViewModel.user.author.profileUrl)
			.apply(RequestOptions.circleCropTransform())
			.placeholder(R.drawable.community_ic_post_profile_sample)
			.into(requireView().findViewById<ImageView>(R.id.profile_imageView))

		// 更新圖片
		photoViewModel.fetchPhotos(0)
	}

	override fun clickToDetail(data: Pair<Int, String>) {
		// Only the pair's string reaches the detail screen, and the Int is ignored.
		startActivity(PhotoDetailActivity.createIntent(requireContext(), data.second))
	}
}
