/*
 * Shows one community's article feed and its announcement list, each in its own ClubModelAdapter,
 * and turns taps in those lists into new screens, dialogs and ClubViewModel calls.
 * onActivityCreated builds the view model for the community id kept in the arguments, then sets up
 * the views, subscribes to the view model's relays and installs listeners, in that order, because
 * the later steps use the view model and the adapters. Every subscription is added to one
 * CompositeDisposable, which onDestroyView clears. The article menu dialog reports back through
 * the Listener methods, and the reply page writes its counts back into the ArticleInfo shown in
 * the list.
 */
package com.privovio.laochien.view.club

import android.liqi.com.library.cmoney.client.model.Article
import android.liqi.com.library.cmoney.client.model.ArticleInfo
import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.extension.addScrollToEndListener
import android.liqi.com.library.utility.CommonUtils
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.privovio.emilyfixedstock.view.vip.club.ClubArticleEditorFragment
import com.privovio.laochien.R
import com.privovio.laochien.extension.copyToClipboard
import com.privovio.laochien.extension.startWithoutTabs
import com.privovio.laochien.service.CheckUserAuthOfPostMessageService
import com.privovio.laochien.service.FlurryService
import com.privovio.laochien.utils.Constant
import com.privovio.laochien.utils.ItemDecoratorHelper
import com.privovio.laochien.utils.checkIsDynamicLink
import com.privovio.laochien.view.BaseFragment
import com.privovio.laochien.view.WebViewFragment
import com.privovio.laochien.view.forum.ImageZoomFragment
import com.privovio.laochien.view.redirect_to_bind_phone.RedirectToBindPhoneDialog
import com.privovio.laochien.view.stocks.stockdetail.StockDetailFragment
import com.google.android.material.appbar.AppBarLayout
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.PublishSubject
import kotlinx.android.synthetic.main.fragment_club.*
import java.util.concurrent.TimeUnit

/**
 * Serves as the click listener for both adapters and as the listener of the menu dialog it opens,
 * so row actions from either list arrive at the same methods below.
 */
class ClubFragment : BaseFragment(), ClubModelAdapter.OnClickListener,
    ClubArticleMenuDialogFragment.Listener {

    override val commKeyClickedSubject: PublishSubject<String> = PublishSubject.create()
    override fun likeArticle(article: Article) {
        super.likeArticle(article)
    }

    companion object {
        private const val COMMUNITY_ID_KEY = "communityIdKey"

        /**
         * Keeps the id in the arguments Bundle, which the fragment framework restores when it
         * re-creates the fragment; communityId reads it back from there.
         */
        fun newInstance(
            communityId: Long
        ): ClubFragment {
            return ClubFragment().apply {
                arguments = Bundle().apply {
                    putLong(COMMUNITY_ID_KEY, communityId)
                }
            }
        }
    }

    /**
     * Lazy, so the arguments are read on first use; reading it before arguments are set makes
     * requireArguments throw.
     */
    private val communityId: Long by lazy {
        requireArguments().getLong(COMMUNITY_ID_KEY)
    }
    private lateinit var viewModel: ClubViewModel
    private val disposable: CompositeDisposable = CompositeDisposable()

    private val adapter: ClubModelAdapter =
        ClubModelAdapter().apply {
            listener = this@ClubFragment
            // The adapter is built with the fragment, before any view exists, but these callbacks
            // touch recyclerView_article, so they depend on the list changing only while the view
            // is present. Any removal jumps the list back to the top. An insert starting at
            // position 0 scrolls smoothly to the top, while inserts further down, such as an
            // appended page, leave the scroll position alone.
            registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
                override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
                    super.onItemRangeRemoved(positionStart, itemCount)
                    recyclerView_article.scrollToPosition(0)
                }

                override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                    super.onItemRangeInserted(positionStart, itemCount)
                    if (positionStart == 0) {
                        recyclerView_article.smoothScrollToPosition(0)
                    }
                }
            })
        }

    private val urlClickedSubject: PublishSubject<String> = PublishSubject.create()

    /**
     * Reason chosen in the report dialog; reset to the first entry each time that dialog opens.
     */
    private var selectedImpeachReason: String = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_club, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The factory hands communityId to the view model; ViewModelProvider scoped to this
        // fragment returns the same instance when the view is rebuilt.
        viewModel = ViewModelProvider(
            this,
            ClubViewModel.Factory(communityId = communityId)
        ).get(ClubViewModel::class.java)
        // setView must run before bindData, because the subscriptions submit items to the adapters
        // and expect the lists to be attached.
        setView()
        bindData()
        setListener()
    }

    /**
     * Has no data observer, unlike the article adapter, so announcement updates never move the
     * scroll position.
     */
    private val announcementAdapter: ClubModelAdapter =
        ClubModelAdapter().apply {
            listener = this@ClubFragment
        }

    private fun setView() {
        recyclerView_article.adapter = adapter
        ItemDecoratorHelper().run {
            addDefaultStyle(
                recyclerView = recyclerView_article,
                drawableRes = R.drawable.divider_393939_6dp
            )
        }
        recyclerView_announcement.adapter = announcementAdapter
        ItemDecoratorHelper().run {
            addDefaultStyle(
                recyclerView = recyclerView_announcement,
                drawableRes = R.drawable.divider_393939_6dp
            )
        }
        // Swipe-to-refresh is enabled only while the app bar is fully expanded (offset 0). At an
        // offset such as -40, a downward drag scrolls the content instead of starting a refresh.
        appbar.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
                refresh_layout.isEnabled = verticalOffset >= 0
            }

        })
    }

    private fun bindData() {
        // relayIsLoading drives only the swipe spinner, and relayIsAllPageLoading drives the
        // full-page loading shown by startLoading and stopLoading.
        viewModel.relayIsLoading.subscribe {
            refresh_layout.isRefreshing = it
        }.addTo(disposable)

        viewModel.relayIsAllPageLoading.subscribe { isLoading ->
            if (isLoading) {
                startLoading()
            } else {
                stopLoading()
            }
        }.addTo(disposable)

        // Both adapters get the same manager data; moreClick reads it back from adapter to decide
        // which menu buttons to show.
        viewModel.relayChannelManager.subscribe {
            adapter.channelManager = it
            announcementAdapter.channelManager = it
        }.addTo(disposable)

        viewModel.relayClubModels.subscribe {
            adapter.submit(it)
        }.addTo(disposable)

        // The announcement block is hidden while the list is empty and shown as soon as it has
        // items.
        viewModel.relayAnnouncements.subscribe {
            ll_announcement.isVisible = it.isNotEmpty()
            announcementAdapter.submit(it)
        }.addTo(disposable)


        // throttleFirst drops further taps within one second of the first one. switchMap shows the
        // loading state and drops any link check still running when a newer URL arrives, so only
        // the newest URL opens. Dynamic links go to CommonUtils.goWebSite, and any other URL opens
        // in the in-app WebViewFragment.
        urlClickedSubject
            .throttleFirst(1, TimeUnit.SECONDS)
                .switchMap {
                    startLoading()
                    checkIsDynamicLink(it)
                }
            .subscribe {
                stopLoading()
                if (it.isDynamicLink) {
                    CommonUtils.goWebSite(requireContext(), it.url)
                } else {
                    startWithoutTabs(WebViewFragment.newInstance(it.url))
                }
            }.addTo(disposable)
        // Empty messages are filtered out, so the view model can emit an empty string without a
        // blank toast appearing.
        viewModel.relayToast
                .filter { it.isNotEmpty() }
            .subscribe {
                Toast.makeText(requireContext(), it, Toast.LENGTH_SHORT).show()
            }
            .addTo(disposable)

        // Only makes the post button visible and never hides it. That happens only when the user
        // has club auth and communityId equals the literal compared here.
        viewModel.relayHasClubAuth
            .subscribe { hasClubAuth ->

                if (hasClubAuth && communityId == 5083063L) {
                    btn_post.isVisible = hasClubAuth
                }
            }
            .addTo(disposable)
    }

    private fun setListener() {
        // checkUserAuth gives one of three results: PASS opens the editor, FAIL offers phone
        // binding, and ERROR shows a long toast.
        btn_post.setOnClickListener {
            when (viewModel.checkUserAuth()) {
                CheckUserAuthOfPostMessageService.CheckUserAuthResult.PASS -> showEditorFragment()
                CheckUserAuthOfPostMessageService.CheckUserAuthResult.FAIL -> showDialogAndRedirectToBindPhonePage()
                CheckUserAuthOfPostMessageService.CheckUserAuthResult.ERROR -> showUserAuthenticationErrorText()
            }
        }
        refresh_layout.setOnRefreshListener {
            viewModel.refresh()
        }
        // Asks for more once the list is within 5 items of its end. It passes false, unlike the
        // reply page's refreshDataAction, which passes true.
        recyclerView_article.addScrollToEndListener(buffer = 5) {
            viewModel.fetchData(false)
        }
        // A stock tap opens the detail page with that single code at index 0.
        adapter.stockClickedEvent.subscribe {
            startWithoutTabs(StockDetailFragment.newInstance(
                currentIndex = 0,
                stockCodes = arrayListOf(it)
            ))
        }.addTo(disposable)

        // The throttle keeps a double tap within one second from sending the same message twice.
        // The message goes through reply, the keyboard is hidden, and the reply page opens in
        // MANAGER_LEAVE_MSG style.
        adapter.sendMsgSubject
            .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe {
                    viewModel.reply(
                        content = it.leaveMsg,
                        articleInfo = it.articleInfo
                    )

                    hideSoftInput()
                    startReplyPage(
                        articleInfo = it.articleInfo,
                        replyStyle = ReplyStyle.MANAGER_LEAVE_MSG
                    )
                }.addTo(disposable)
        announcementAdapter.stockClickedEvent.subscribe {
            startWithoutTabs(StockDetailFragment.newInstance(
                currentIndex = 0,
                stockCodes = arrayListOf(it)
            ))
        }.addTo(disposable)

        // Same flow as the article list, but the message is sent through replyAnnouncement.
        announcementAdapter.sendMsgSubject
            .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe {
                    viewModel.replyAnnouncement(
                        content = it.leaveMsg,
                        articleInfo = it.articleInfo
                    )

                    hideSoftInput()
                    startReplyPage(
                        articleInfo = it.articleInfo,
                        replyStyle = ReplyStyle.MANAGER_LEAVE_MSG
                    )
                }.addTo(disposable)
    }


    private fun showEditorFragment() {
        // After a successful post, the feed is refreshed so the new article shows up.
        startWithoutTabs(ClubArticleEditorFragment.newInstance(communityId = communityId).apply {
            postSuccessAction = {
                viewModel.refresh()
            }
        })
    }

    private fun showDialogAndRedirectToBindPhonePage() {
        RedirectToBindPhoneDialog().show(
            childFragmentManager,
            "RedirectToBindPhoneDialog"
        )
    }

    private fun showUserAuthenticationErrorText() {
        Toast.makeText(
            context,
            getString(R.string.get_user_authentication_state_error),
            Toast.LENGTH_LONG
        ).show()
    }

    /**
     * callBackUpdate changes the passed articleInfo in place, then redraws the article
     * and announcement lists with the reply page's counts and the member's own like.
     */
    private fun startReplyPage(articleInfo: ArticleInfo, replyStyle: ReplyStyle) {
        FlurryService.logEvent("Club_Post_Reply")
        startWithoutTabs(
            ClubReplyFragment.newInstance(
                mainArticle = articleInfo.toArticle(),
                style = replyStyle,
                openFrom = OpenDiscussReplyFragmentFrom.CLUB,
                channelManager = viewModel.relayChannelManager.value,
                refreshDataAction = {
                    viewModel.fetchData(true)
                },
                callBackUpdate = {
                    articleInfo.likeCount = it.likeCount
                    articleInfo.replyCount = it.replyCount
                    articleInfo.isLiked = it.isLiked
                    recyclerView_article.adapter?.notifyDataSetChanged()
                    announcementAdapter.notifyDataSetChanged()

                },
                deleteCallback = {
                    Handler().postDelayed({
                        // Runs one second after the reply page reports a deletion, not at once;
                        // Handler() posts on the calling thread's looper.
                        viewModel.refresh()
                    }, 1000)
                }
            )
        )
    }

    override fun authorImageClick(articleInfo: ArticleInfo) {
    }

    /**
     * A row tap and the reply button both open the reply page in FB style.
     */
    override fun itemClick(articleInfo: ArticleInfo) {
        startReplyPage(articleInfo = articleInfo, replyStyle = ReplyStyle.FB)
    }

    /**
     * The view model updates the article, and the callback redraws both lists in full, since the
     * same article may be shown in either one.
     */
    override fun likeButtonClick(articleInfo: ArticleInfo) {
        FlurryService.logEvent("Club_Post_Like")
        viewModel.likeArticle(
            articleInfo = articleInfo,

            ) {
            recyclerView_article.adapter?.notifyDataSetChanged()
            announcementAdapter.notifyDataSetChanged()
        }
    }

    override fun replyButtonClick(articleInfo: ArticleInfo) {
        startReplyPage(articleInfo = articleInfo, replyStyle = ReplyStyle.FB)
    }

    override fun imageClick(url: String) {
        ImageZoomFragment.newInstance(url = url).show(childFragmentManager, "zoom")
    }

    override fun moreClick(articleInfo: ArticleInfo) {
        // Falls back to 0 when there is no current user or no channel id, so no real author or
        // manager id should match it.
        val userChannelId =
            UserService.getInstance().userSubject.value?.channelId?.toLong() ?: 0L
        val managerList = adapter.channelManager

        // Example: user 7, article author 9, creator 3, managers [9]. isArticleAuthor and
        // isManager are false and isAuthorManager is true, so canReport and canDelete are false
        // and the announcement button is hidden. Every flag also requires communityId to equal
        // Constant.COMMUNITY_ID_VIP.
        val isArticleAuthor = (userChannelId == articleInfo.authorChannelId)
        val isManager = (
                managerList?.creator?.id == userChannelId || (managerList?.manager?.any {
                    it.id == userChannelId } == true)
                )

        val isInMaLiTeCommunity = communityId == Constant.COMMUNITY_ID_VIP
        // Articles written by the creator or a manager cannot be reported
        val isAuthorManager = (
                managerList?.creator?.id == articleInfo.authorChannelId || (managerList?.manager?.any {
                    it.id == articleInfo.authorChannelId } == true)
                )
        // Authors are compared after toInt, so a member can never report their own article.
        val canReport = isInMaLiTeCommunity &&
            !(isAuthorManager || (articleInfo.authorChannelId.toInt() == userChannelId.toInt()))

        // A null announcementIds value is treated as an empty set, so the article counts as not
        // being an announcement.
        val isArticleSetAsAnnouncement = viewModel.announcementIds.value.orEmpty().contains(articleInfo.articleId)
        val canDelete = isInMaLiTeCommunity && (isArticleAuthor || isManager)
        val canSetOrCancelAsAnnouncement = isInMaLiTeCommunity && isManager

        // The like button is always hidden in this menu. The dialog is shown on
        // parentFragmentManager and calls back into this fragment through listener.
        ClubArticleMenuDialogFragment.newInstance(
            article = articleInfo.toArticle(),
            displayDeleteButton = canDelete,
            listener = this,
            displayWhistleButton = canReport,
            displayLikeButton = false,
            displayAnnouncementButton = canSetOrCancelAsAnnouncement,
            isAnnouncement = isArticleSetAsAnnouncement
        ).show(parentFragmentManager, "more menu")
    }

    override fun copyArticleContent(article: Article) {
        // Copies only the article text, then confirms with a fixed short toast.
        requireContext().copyToClipboard(article.content)
        Toast.makeText(requireContext(), "已複製到剪貼簿", Toast.LENGTH_SHORT).show()
    }

    override fun reportArticle(article: Article) {
        // Any exception while opening the reason picker is caught and ignored, so in that case no
        // dialog appears.
        try {
            showSelectImpeachReasonDialog(article.id.toLong())
        } catch (e: Exception) {

        }
    }

    override fun setOrCancelAnnouncement(articleId: Int, isSet: Boolean) {
        viewModel.setOrCancelAnnouncement(articleId = articleId, isSet = isSet)
    }

    private fun showSelectImpeachReasonDialog(articleId: Long) {
        val reasons = resources.getStringArray(R.array.impeach_reasons)
        // Starts with the first reason, which matches the item the dialog preselects at index 0.
        // An empty array gives an empty reason.
        selectedImpeachReason = reasons.getOrNull(0).orEmpty()

        AlertDialog
                .Builder(requireActivity())
                .setTitle(R.string.select_impeach_reason)
                .setSingleChoiceItems(R.array.impeach_reasons, 0) { _, index ->
                    selectedImpeachReason = resources
                            .getStringArray(R.array.impeach_reasons).getOrNull(index).orEmpty()
                }
            .setPositiveButton(R.string.confirm) { _, _ ->
                viewModel.impeachArticle(articleId, selectedImpeachReason)
                // The report is sent and the confirmation dialog is shown right away, without
                // waiting for the result of impeachArticle.
                showAlreadySentImpeachDialog()
            }
            .setNegativeButton(R.string.cancel, null)
            .create()
            .show()
    }

    /**
     * 顯示已經送出檢舉的 Dialog
     */
    private fun showAlreadySentImpeachDialog() {
        // requireActivity throws once the fragment is detached, and the catch swallows that.
        try {
            AlertDialog
                .Builder(requireActivity())
                .setTitle(R.string.already_sent_impeach_dialog_title)
                .setMessage(R.string.already_sent_impeach_dialog_content)
                .setPositiveButton(R.string.confirm, null)
                .create()
                .show()
        } catch (e: Exception) {

        }
    }

    override fun deleteArticle(article: Article) {
        // Only asks the view model to delete; the lists change only when its relays emit new
        // items.
        viewModel.deleteArticle(articleId = article.id)
    }

    override fun urlClick(url: String) {
        // Only pushes the URL into the pipeline built in bindData, which handles throttling, the
        // link check and navigation.
        urlClickedSubject.onNext(url)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear rather than dispose, so the same CompositeDisposable can still accept
        // subscriptions when the view is created again.
        disposable.clear()
    }

}
