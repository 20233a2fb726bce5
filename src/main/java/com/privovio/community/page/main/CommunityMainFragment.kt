/*
 * Builds the community screen. newInstance packs a CommunityUseParam into the fragment arguments,
 * and onCreate copies the account fields into the shared preferences and reads the style, tab and
 * forum-page choices. The view then gets a ViewPager2 with one page per enabled tab, linked to the
 * tab layout and styled. Later, the view model's community header image replaces the style image,
 * and back presses go to the page under the selected tab. communityMainStyle must be set before
 * mainViewModel is first used, because the view model's parameter reads its mainImage.
 */
package com.privovio.community.page.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.observe
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import com.privovio.community.R
import com.privovio.community.di.COMMUNITY_MAIN_VIEWMODEL
import com.privovio.community.di.COMMUNITY_SHARED_PREFERENCES_NAME
import com.privovio.community.flurry.LoggerAnalyticsAdapter
import com.privovio.community.flurry.Tab
import com.privovio.community.style.main.CommunityMainStyle
import com.privovio.community.utils.CommunitySharedPreferencesImpl
import com.privovio.community.variable.Community
import com.privovio.community.variable.CommunityTabSelect
import com.privovio.community.variable.CommunityUseParam
import com.privovio.community.variable.ForumPageSelect
import com.privovio.community.variable.forum.post.head.Author
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

/**
 * 社群的主要頁面
 *
 */
internal class CommunityMainFragment : Fragment(), BackPressesHandler {
    /**
     * Bundle keys written by newInstance and read by onCreate; if a key is renamed on one side
     * only, onCreate silently falls back to that value's default.
     */
    companion object {
        private const val appIdKey = "community_main_fragment_appId"
        private const val guidKey = "community_main_fragment_guid"
        private const val authTokenKey = "community_main_fragment_authToken"
        private const val authorKey = "community_main_fragment_authorKey"
        private const val authorityKey = "community_community_provider_authority_key"
        private const val communityIdKey = "community_community_id_key"
        private const val courseKey = "community_course_key"
        private const val tabSelectKey = "community_tabSelect_key"
        private const val forumPageSelectKey = "community_forumPage_select_key"
        private const val notesTagsKey = "community_notes_tags_key"
        private const val isProUserKey = "community_is_pro_user_key"
        private const val communityMainStyleKey = "community_main_style_key"

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * 建立社群的Fragment
         *
         * @param param 社群的設定
         * @return 社群的Fragment
         */
        fun newInstance(param: CommunityUseParam): Fragment =
            CommunityMainFragment().apply {
                // notesTags is copied into an ArrayList so onCreate can read it back with
                // getStringArrayList.
                arguments = bundleOf(
                    appIdKey to param.appId,
                    guidKey to param.guid,
                    authTokenKey to param.authToken,
                    authorKey to param.author,
                    communityIdKey to param.communityId,
                    authorityKey to param.providerAuthority,
                    courseKey to param.course,
                    tabSelectKey to param.tabSelect,
                    forumPageSelectKey to param.forumPageSelect,
                    notesTagsKey to ArrayList(param.notesTags),
                    isProUserKey to param.isProUser,
                    communityMainStyleKey to param.mainStyle
                )
            }

        const val TAG = "community_main_fragment"
    }

    /**
     * Assigned in both branches of onCreate, so it is ready for the view model factory, setStyle
     * and checkTabSelect.
     */
    private lateinit var communityMainStyle: CommunityMainStyle

    /**
     * 使用者要呈現的頁面
     */
    private lateinit var tabSelect: CommunityTabSelect

    /**
     * 要呈現論壇哪些Tag
     */
    private var pageShowLimit: ForumPageSelect? = null

    /**
     * 共享參數
     */
    private val sharedPreferencesImpl: CommunitySharedPreferencesImpl by inject(COMMUNITY_SHARED_PREFERENCES_NAME)

    /**
     * The parameter lambda runs only when the view model is first created, which happens in
     * observeViewModel, after onCreate has set communityMainStyle.
     */
    private val mainViewModel: CommunityMainViewModel by viewModel(COMMUNITY_MAIN_VIEWMODEL) {
        parametersOf(communityMainStyle.mainImage)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // With arguments present, every preference below except the author fields is overwritten;
        // a missing string becomes "" and a missing channel id becomes -1.
        arguments?.let {
            sharedPreferencesImpl.apply {
                // getInt returns 0 when the key is absent.
                setAppId(it.getInt(appIdKey))
                setGuid(it.getString(guidKey, ""))
                setAuthToken(it.getString(authTokenKey, ""))
                setCommunityChannelId(it.getLong(communityIdKey, -1))
                setProviderAuthority(it.getString(authorityKey, ""))
                // The author fields are written only when an Author was passed, so values stored
                // by an earlier instance stay otherwise.
                it.getParcelable<Author>(authorKey)?.let { author ->
                    setAuthorId(author.id)
                    setProfileUrl(author.profileUrl)
                    setDisplayName(author.displayName)
                }
                setCourse(it.getString(courseKey, ""))
                // The list stored in newInstance is read back as is, so an empty list stays empty
                // and each tag stays whole.
                setNotesTags(it.getStringArrayList(notesTagsKey) ?: emptyList())
                setProUser(it.getBoolean(isProUserKey))
            }
            // Missing style, tab choice or forum-page choice falls back to default-constructed
            // objects.
            communityMainStyle = it.getParcelable(communityMainStyleKey)
                ?: CommunityMainStyle()

            tabSelect = it.getParcelable(tabSelectKey)
                ?: CommunityTabSelect()
            // Without a forum-page choice, both the announcement and promotion sections are
            // hidden.
            pageShowLimit = it.getParcelable(forumPageSelectKey) ?: ForumPageSelect(
                isShowAnnouncement = false,
                isShowPromotions = false
            )
        } ?: kotlin.run {
            // Without arguments, only the style is set here.
            communityMainStyle = CommunityMainStyle()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.community_fragment_community_main, container, false)
    }

    /**
     * Both calls look views up through requireView, so they must run once the view exists.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViewPager()
        setStyle()
    }

    /**
     * Runs after onViewCreated, so viewLifecycleOwner is available for the observers.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        observeViewModel()
    }

    /**
     * 初始化VP2, Tab layout
     */
    private fun initViewPager() {
        // The same list feeds the adapter and the tab labels, so tab position N and adapter page N
        // are always the same Page.
        val pages = checkTabSelect()
        viewPager2 = CommunityFragmentPagerAdapter(this, pages)
        viewPager2.let { pagerAdapter ->
            requireView().findViewById<ViewPager2>(R.id.community_child_fragment_viewPager2).run {
                adapter = pagerAdapter
            }
        }

        // attach() creates one tab per adapter page and calls the strategy for each position.
        TabLayoutMediator(
            requireView().findViewById(R.id.community_main_tabLayout),
            requireView().findViewById(R.id.community_child_fragment_viewPager2),
            TabLayoutMediator.TabConfigurationStrategy { tab, position ->
                // 讓選取事件可以取回對應的頁面
                tab.tag = pages[position]
                tab.text = pages[position].name
            }
        ).attach()

        requireView().findViewById<TabLayout>(R.id.community_main_tabLayout)
            .apply {
                // Registered after attach(), so selections made while attach() builds the tabs are
                // not logged; only later selections are. Reselect and unselect do nothing.
                addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                    override fun onTabSelected(tab: TabLayout.Tab?) {
                        (tab?.tag as? Page)?.let {
                            LoggerAnalyticsAdapter.logEvent(
                                Tab(it.flurryParam)
                            )
                        }
                    }

                    override fun onTabReselected(tab: TabLayout.Tab?) {

                    }

                    override fun onTabUnselected(tab: TabLayout.Tab?) {

                    }

                })
            }
    }

    /**
     * 設定主頁面UI
     */
    private fun setStyle() {
        requireView().findViewById<ConstraintLayout>(R.id.main_base_constraintLayout).run {
            // The style colours are resource ids and are resolved through ContextCompat.getColor.
            setBackgroundColor(ContextCompat.getColor(requireContext(), communityMainStyle.backgroundColor))
        }

        requireView().findViewById<TextView>(R.id.page_name_textView).run {
            setText(communityMainStyle.titleText)
            setTextColor(ContextCompat.getColor(requireContext(), communityMainStyle.titleTextColor))
        }

        requireView().findViewById<ImageView>(R.id.community_header_imageView).run {
            setBackgroundColor(ContextCompat.getColor(requireContext(), communityMainStyle.mainImageBackgroundColor))
            // This shows the style image first; once the view model delivers a community with a
            // header URL, the same ImageView is loaded again with that URL.
            Glide.with(this@CommunityMainFragment)
                .load(communityMainStyle.mainImage)
                .centerInside()
                .into(requireView().findViewById(R.id.community_header_imageView))
        }
    }

    /**
     * 依據使用者設定顯示要呈現的Tab
     *
     * @return 要呈現的頁面
     */
    private fun checkTabSelect(): List<Page> {
        // Pages are added in a fixed order: forum, photo, writing, video, live stream, course. For
        // example, with only forum and video enabled the result is [Forum, Video], so tab position
        // 1 is the video page. If no flag is set, the list is empty and no tabs appear.
        val pages = ArrayList<Page>()
        tabSelect.run {
            if (isShowForum) {
                pages.add(
                    Page.Forum(
                        isShowAnnouncement = pageShowLimit?.isShowAnnouncement ?: false,
                        isShowPromotions = pageShowLimit?.isShowPromotions ?: false,
                        communityMainStyle.forumStyle,
                        communityMainStyle.newPostStyle
                    )
                )
            }
            if (isShowPhoto) {
                pages.add(Page.Photo)
            }
            if (isShowWriting) {
                pages.add(Page.Writing(communityMainStyle.writingStyle))
            }
            if (isShowVideo) {
                pages.add(Page.Video(communityMainStyle.videoStyle))
            }
            if (isShowLiveStream) {
                pages.add(Page.LiveStream)
            }
            if (isShowCourse) {
                pages.add(Page.Course)
            }
        }
        return pages
    }

    private fun observeViewModel() {
        mainViewModel.run {
            // Errors are observed, but the handler is empty, so they have no visible effect.
            fetchManagerListError.observe(viewLifecycleOwner) {
            }
            // Both observers are tied to viewLifecycleOwner and are registered before
            // getManagerList is called.
            community.observe(viewLifecycleOwner, object : Observer<Community> {
                override fun onChanged(t: Community?) {
                    // A null community or header URL leaves the style image in place.
                    t?.headerImageUrl?.let { headerImageUrl ->
                        Glide.with(this@CommunityMainFragment)
                            .load(headerImageUrl)
                            .centerInside()
                            .into(requireView().findViewById(R.id.community_header_imageView))
                    }
                }

            })

            // 取得社群管理員
            getManagerList()
        }
    }

    /**
     * Viewpager2 的 Adapter
     *
     */
    private lateinit var viewPager2: CommunityFragmentPagerAdapter

    /**
     * Returns the current page's answer when that page is a BackPressFragment; it returns true
     * when the fragment is detached or being removed, when no tab is selected, or when the page
     * does not implement BackPressFragment.
     */
    override fun onBackPressed(): Boolean {
        if (isDetached || isRemoving) {
            return true
        }

        val tabLayout = requireView().findViewById<TabLayout>(R.id.community_main_tabLayout)
        val currentPosition = tabLayout.selectedTabPosition
        if (currentPosition == TabLayout.Tab.INVALID_POSITION) {
            return true
        }

        // The tab position can be used as the adapter index because the tabs were created from the
        // same pages list.
        val fragment = viewPager2.getItem(currentPosition)
        if (fragment is BackPressFragment) {
            return fragment.onBackPressed()
        }
        return true
    }

}
