/*
 * Shows one main article and its replies in a list, and lets the user send a reply with an
 * optional gallery image, plus like, zoom, report, copy and delete actions on the items.
 * newInstance stores the article, style and caller callbacks in fields. onActivityCreated then
 * builds a ClubReplyViewModel for that article and attaches the adapter. onEnterAnimationEnd
 * subscribes to the view model's subjects and wires the input, send and link listeners, so it
 * depends on the view model already existing. Results go back to the caller through updateAction,
 * refreshDataAction and deleteCallback, and selectedImagePath is shared by the picker, preview,
 * send and back handling.
 */
package com.privovio.laochien.view.club

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.liqi.com.library.cmoney.client.model.Article
import android.liqi.com.library.cmoney.client.model.ArticleInfo
import android.liqi.com.library.cmoney.client.model.Author
import android.liqi.com.library.cmoney.client.model.ChannelManager
import android.liqi.com.library.cmoney.client.model.UserProfile
import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.utility.BitmapUtils
import android.liqi.com.library.utility.getCompressedUploadSizeImage
import android.liqi.com.library.utility.CommonUtils
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.privovio.laochien.R
import com.privovio.laochien.extension.copyToClipboard
import com.privovio.laochien.extension.startWithoutTabs
import com.privovio.laochien.service.CheckUserAuthOfPostMessageService
import com.privovio.laochien.service.FlurryService
import com.privovio.laochien.utils.checkIsDynamicLink
import com.privovio.laochien.view.BaseFragment
import com.privovio.laochien.view.WebViewFragment
import com.privovio.laochien.view.custom.MessageInputView
import com.privovio.laochien.view.custom.ToolBar
import com.privovio.laochien.view.forum.ImageZoomFragment
import com.privovio.laochien.view.redirect_to_bind_phone.RedirectToBindPhoneDialog
import com.privovio.laochien.view.stocks.stockdetail.StockDetailFragment
import com.jakewharton.rxbinding2.view.RxView

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.PublishSubject

import java.util.concurrent.TimeUnit

import pl.tajchert.nammu.Nammu
import pl.tajchert.nammu.PermissionCallback

/**
 * Row callbacks (like, image, report, long click) arrive through
 * ReplyFBViewHolder.OnClickListener, and the long-press menu answers through
 * ClubArticleMenuDialogFragment.Listener; both paths end in the same view model calls.
 */
class ClubReplyFragment: BaseFragment(),
    ReplyFBViewHolder.OnClickListener,
    ClubArticleMenuDialogFragment.Listener {

    /**
     * Set only by newInstance; when null, onActivityCreated creates no view model and no adapter,
     * so dataBind returns early and the list stays empty.
     */
    private var article: Article? = null
    /**
     * Receives the main article after an updated-reply emission and after a successful reply whose
     * replyCount was raised.
     */
    private var updateAction: ((Article) -> Unit)? = null
    private var refreshDataAction: (() -> Unit)? = null
    private var deleteCallback: (() -> Unit)? = null
    private lateinit var mView: View
    lateinit var viewModel: ClubReplyViewModel
    /**
     * Raised by the send button and consumed by the next FB-style list emission, so only the
     * user's own post scrolls the list to the end.
     */
    private var shouldScrollToBottom: Boolean = false
    private val disposable: CompositeDisposable = CompositeDisposable()
    /**
     * File path of the picked image, or null for a text-only reply; it is cleared whenever the
     * preview container is hidden.
     */
    private var selectedImagePath: String? = null
    private var channelManager: ChannelManager? = null

    companion object {
        /**
         * Request code shared by startActivityForResult in the image button handler and the check
         * in onActivityResult.
         */
        const val PICK_IMAGE: Int = 206

        /**
         * Only mainArticle and callBackUpdate are required; style defaults to FB, openFrom to
         * NONE, and deleteCallback to a no-op lambda.
         */
        fun newInstance(mainArticle: Article,
                        style: ReplyStyle = ReplyStyle.FB,
                        openFrom: OpenDiscussReplyFragmentFrom = OpenDiscussReplyFragmentFrom.NONE,
                        channelManager: ChannelManager? = null,
                        refreshDataAction: (() -> Unit)? = null,
                        callBackUpdate: (Article) -> Unit,
                        deleteCallback: () -> Unit = {}
        ): ClubReplyFragment {
            val fragment = ClubReplyFragment()
            fragment.style = style
            fragment.article = mainArticle
            fragment.updateAction = callBackUpdate
            fragment.openFrom = openFrom
            fragment.channelManager = channelManager
            fragment.refreshDataAction = refreshDataAction
            fragment.deleteCallback = deleteCallback
            return fragment
        }
    }

    /**
     * Chooses how the list is filled; only FB and MANAGER_LEAVE_MSG get an adapter, and other
     * styles ignore list and reply emissions.
     */
    private var style: ReplyStyle = ReplyStyle.FB

    /**
     * Holds the radio choice of the report dialog; showSelectImpeachReasonDialog resets it to the
     * first reason each time the dialog opens.
     */
    private var selectedImpeachReason : String = ""

    private var openFrom = OpenDiscussReplyFragmentFrom.NONE
    /**
     * Both click subjects are throttled and handled in setListener.
     */
    override val urlClickedSubject: PublishSubject<String> = PublishSubject.create()
    override val commKeyClickedSubject: PublishSubject<String> = PublishSubject.create()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mView = inflater.inflate(R.layout.discuss_fragment, container, false)

        mView.findViewById<ToolBar>(R.id.toolBar_replyarticle).visibility = View.VISIBLE


        // Pull-to-refresh from the shared layout is switched off on this page.
        mView.findViewById<SwipeRefreshLayout>(R.id.refresh_layout_article).isEnabled = false
        return mView
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The factory passes the article into ClubReplyViewModel's constructor; ViewModelProviders
        // only calls it when no instance is stored for this fragment yet, so an existing view
        // model is reused.
        article?.let {
            viewModel = ViewModelProviders.of(this, object : ViewModelProvider.Factory {
                override fun <T : ViewModel?> create(aClass: Class<T>): T {
                    return ClubReplyViewModel(it) as T
                }
            }).get(ClubReplyViewModel::class.java)

            viewModel.openFrom = openFrom
            setView(mView)
        }
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)

        // dataBind must run before setListener only for display; both rely on viewModel set in
        // onActivityCreated.
        dataBind()
        setListener()
    }

    private fun setView(view: View) {
        val toolBar = view.findViewById<ToolBar>(R.id.toolBar_replyarticle)
        toolBar.title = ""
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(activity)

        // The adapter starts with an empty list and is filled later by replyArticlesSubject.
        when(style) {
            ReplyStyle.FB, ReplyStyle.MANAGER_LEAVE_MSG -> {
                view.findViewById<RecyclerView>(R.id.recyclerView).adapter =
                        DiscussReplyFBStyleAdapter(viewModel.article, arrayListOf()).apply {
                            setListener(this@ClubReplyFragment)
                        }
            }
            else -> {
            }
        }
    }

    private fun dataBind() {

        // Guards against a null article, where onActivityCreated never created the view model.
        if (!::viewModel.isInitialized) return

        // FB scrolls to the end only once after the user's own post; MANAGER_LEAVE_MSG scrolls
        // there on every emission. The target position equals the list size.
        viewModel.replyArticlesSubject.subscribe {
            when(style) {
                ReplyStyle.FB -> {
                    (mView.findViewById<RecyclerView>(R.id.recyclerView).adapter as DiscussReplyFBStyleAdapter).let { adapter ->
                        adapter.setArticles(it)
                        if (shouldScrollToBottom) {
                            mView.findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(it.size)
                            shouldScrollToBottom = false
                        }
                    }
                }
                ReplyStyle.MANAGER_LEAVE_MSG -> {
                    (mView.findViewById<RecyclerView>(R.id.recyclerView).adapter as DiscussReplyFBStyleAdapter).let { adapter ->
                        adapter.setArticles(it)
                        mView.findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(it.size)
                    }
                }
                else -> {
                }
            }
        }.addTo(disposable)

        // Redraws the whole list and hands the changed article to the caller.
        viewModel.updateReplyArticleSubject.subscribe {
            val view = mView.findViewById<RecyclerView>(R.id.recyclerView)
            view.adapter?.notifyDataSetChanged()
            updateAction?.invoke(it)
        }.addTo(disposable)

        viewModel.relayIsLoading.subscribe {
            if (it) startLoading() else stopLoading()
        }.addTo(disposable)

        // On success the adapter's main article count rises by one, for example from 4 to 5, the
        // caller is told, and the image preview is cleared. On failure only a toast is shown, so
        // the chosen image stays for another try.
        viewModel.replyResultSubject.subscribe {
            if (it) {
                when(style) {
                    ReplyStyle.FB, ReplyStyle.MANAGER_LEAVE_MSG -> {
                        (mView.findViewById<RecyclerView>(R.id.recyclerView).adapter as DiscussReplyFBStyleAdapter).let { adapter ->
                            val mainArticle = adapter.mainArticle
                            mainArticle.replyCount += 1
                            updateAction?.invoke(mainArticle)

                            selectedImagePath = null
                            mView.findViewById<ConstraintLayout>(R.id.container_image).visibility = View.GONE
                        }
                    }
                    else -> {}
                }
            } else {
                Toast.makeText(context, getString(R.string.reply_fail), Toast.LENGTH_SHORT).show()
            }
        }.addTo(disposable)


        // The refresh callback runs only for the two list styles, while deleteCallback runs for
        // every style before the fragment is popped.
        viewModel.subjectPopEvent.subscribe {
            if (style == ReplyStyle.FB || style == ReplyStyle.MANAGER_LEAVE_MSG) {
                refreshDataAction?.invoke()
            }
            deleteCallback?.invoke()
            pop()
        }.addTo(disposable)

        viewModel.subjectToastMsg.subscribe {
            Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
        }.addTo(disposable)
    }

    private fun setListener() {
        mView.findViewById<ToolBar>(R.id.toolBar_replyarticle).findViewById<ImageButton>(R.id.back_button)
                .setOnClickListener {
                    pop()
                }

        mView.findViewById<ImageView>(R.id.imageButton_chooseImage).setOnClickListener {
            // Opens the system gallery; the result comes back in onActivityResult with PICK_IMAGE.
            val openGallery: () -> Unit = {
                val pickIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                startActivityForResult(pickIntent, PICK_IMAGE)
            }
            // From Android M the storage permission is requested through Nammu first; refusal does
            // nothing, so the gallery simply stays closed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Nammu.askForPermission(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), object : PermissionCallback {
                    override fun permissionGranted() {
                        openGallery()
                    }

                    override fun permissionRefused() {}
                })
            } else {
                openGallery()
            }
        }

        mView.findViewById<ImageButton>(R.id.button_closeImage).setOnClickListener {
            mView.findViewById<ConstraintLayout>(R.id.container_image).visibility = View.GONE
            selectedImagePath = null
        }

        // Only a finger-up checks posting rights. PASS consumes the event through performClick;
        // FAIL and ERROR hide the keyboard, show a dialog or toast, and fall through to false, as
        // do all other touch actions.
        mView.findViewById<MessageInputView>(R.id.messageInputView_article)
                .findViewById<EditText>(R.id.input_edit_text).setOnTouchListener { v, event ->
                    if (event.action == MotionEvent.ACTION_UP && ::viewModel.isInitialized) {
                        when(viewModel.checkUserAuth()) {
                            CheckUserAuthOfPostMessageService.CheckUserAuthResult.PASS -> {
                                return@setOnTouchListener v.performClick()
                            }
                            CheckUserAuthOfPostMessageService.CheckUserAuthResult.FAIL -> {
                                hideSoftInput()
                                showDialogAndRedirectToBindPhonePage()
                            }
                            CheckUserAuthOfPostMessageService.CheckUserAuthResult.ERROR -> {
                                hideSoftInput()
                                showUserAuthenticationErrorText()
                            }
                        }
                    }
                    false
                }

        // The text is read at click time. Empty text and clicks before the view model exists are
        // dropped, while whitespace-only text passes the filter.
        RxView.clicks(mView.findViewById<MessageInputView>(R.id.messageInputView_article)
                .findViewById<ImageButton>(R.id.send_message_button))
                .flatMap {
                    val userMessage = mView.findViewById<MessageInputView>(R.id.messageInputView_article)
                            .findViewById<EditText>(R.id.input_edit_text).text.toString()
                    Observable.just(userMessage)
                }
                .filter {
                    it.isNotEmpty() && ::viewModel.isInitialized
                }
                .subscribe {
                    FlurryService.logEvent("Club_Post")

                    // Set before calling reply so the list emission that follows scrolls to the
                    // end.
                    this.shouldScrollToBottom = true
                    //send your reply to backend
                    viewModel.reply(it, selectedImagePath)
                    //reset edit message
                    mView.findViewById<MessageInputView>(R.id.messageInputView_article)
                            .findViewById<EditText>(R.id.input_edit_text).setText("")

                    hideSoftInput()
                }.addTo(disposable)


        // throttleFirst keeps the first link tap in each one-second window. switchMap shows
        // loading and checks the link, dropping an older pending check when a newer tap arrives.
        // Dynamic links open externally, others open in WebViewFragment.
        urlClickedSubject.throttleFirst(1, TimeUnit.SECONDS)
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

        // Opens stock detail with a one-item list at index 0.
        commKeyClickedSubject.throttleFirst(1, TimeUnit.SECONDS)
            .subscribe {
                startWithoutTabs(StockDetailFragment.newInstance(0, arrayListOf(it)))
            }.addTo(disposable)
    }

    private fun showDialogAndRedirectToBindPhonePage() {
        RedirectToBindPhoneDialog().show(childFragmentManager, "RedirectToBindPhoneDialog")
    }

    private fun showUserAuthenticationErrorText() {
        Toast.makeText(context, getString(R.string.get_user_authentication_state_error), Toast.LENGTH_LONG).show()
    }

    override fun likeButtonClick(article: Article, isClickFromReplier: Boolean) {
        FlurryService.logEvent("Club_Post_Like")

        viewModel.likeArticle(article, isClickFromReplier)
    }

    override fun imageClick(url: String) {
        ImageZoomFragment.newInstance(url).show(childFragmentManager, "zoom")
    }

    override fun authorImageClick(article: Article) {
    }

    /**
     * Any exception while building the dialog, such as having no activity, is swallowed and
     * nothing is shown.
     */
    override fun impeachClick(articleId: Long) {
        try {
            showSelectImpeachReasonDialog(articleId)
        } catch (exception: Exception) { }
    }

    private fun showSelectImpeachReasonDialog(articleId: Long) {
        // Starts with the first reason so it matches the dialog's preselected item 0; an empty
        // array gives an empty string.
        val reasons = resources.getStringArray(R.array.impeach_reasons)
        selectedImpeachReason = reasons.getOrNull(0) ?: ""
        AlertDialog.Builder(requireActivity())
            .setTitle(R.string.select_impeach_reason)
            .setSingleChoiceItems(R.array.impeach_reasons, 0) { _, which ->
                selectedImpeachReason = resources.getStringArray(R.array.impeach_reasons).getOrNull(which) ?: ""
            }
            .setPositiveButton(R.string.confirm) { _, _ ->
                viewModel.impeachArticle(articleId, selectedImpeachReason)
                // The acknowledgement appears right after the request is handed to the view model,
                // without waiting for its result.
                showAlreadySentImpeachDialog()
            }
            .setNegativeButton(R.string.cancel, null)
            .create()
            .show()
    }

    private fun showAlreadySentImpeachDialog() {
        try {
            AlertDialog.Builder(requireActivity())
                .setTitle(R.string.already_sent_impeach_dialog_title)
                .setMessage(R.string.already_sent_impeach_dialog_content)
                .setPositiveButton(R.string.confirm, null)
                .create()
                .show()
        } catch (exception: Exception) { }
    }

    /**
     * Decides which menu entries to offer. userId is 0 when there is no profile. The user counts
     * as manager if the article's channelId equals userId, or the user is the channel creator, or
     * is in the manager list. For example, userId 12 with article channel 30 and creator 12 gives
     * true.
     */
    override fun itemLongClick(article: Article) {
        val userProfile: UserProfile? = UserService.getInstance().userSubject.value
        val userId: Int = userProfile?.channelId ?: 0

        val isUserManager: Boolean = if (article.channelId != userId.toLong()) {
            val createId = channelManager?.creator?.id
            if (channelManager != null && createId != null && userId.toLong() == createId) {
                true
            } else {
                val index: Author? = channelManager?.manager?.find {
                    it.id == userId.toLong()
                }

                index != null
            }
        } else {
            true
        }

        // Delete is offered for every type except NORMAL_POST, and reporting is offered only on
        // other users' articles.
        val isDelete = article.type != ArticleInfo.ArticleType.NORMAL_POST
        val isCanUserImpeach = article.channelId.toInt() != userId

        ClubArticleMenuDialogFragment
                .newInstance(article, isUserManager, this, isCanUserImpeach, isDelete)
                .show(requireActivity().supportFragmentManager, "reply menu")
    }

    /**
     * The menu path always passes true as isClickFromReplier, unlike likeButtonClick, which passes
     * through the row's flag.
     */
    override fun likeArticle(article: Article) {
        viewModel.likeArticle(article, true)
    }

    /**
     * Copies the raw article content and confirms with a short toast.
     */
    override fun copyArticleContent(article: Article) {
        requireContext().copyToClipboard(article.content)
        Toast.makeText(requireContext(), "已複製到剪貼簿", Toast.LENGTH_SHORT).show()
    }

    override fun reportArticle(article: Article) {
        try {
            showSelectImpeachReasonDialog(article.id.toLong())
        } catch (exception: Exception) { }
    }

    override fun deleteArticle(article: Article) {
        viewModel.deleteArticle(article.id, article.type)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarding is required so the callback given to Nammu.askForPermission receives its
        // grant or refusal.
        Nammu.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == PICK_IMAGE && resultCode == Activity.RESULT_OK && data != null) {
            try {
                // The content URI is resolved to a file path through the MediaStore DATA column. A
                // null URI throws at the non-null assertion, and any exception ends in the failure
                // toast.
                val contentURI = data.data
                val filePathColumn = arrayOf(MediaStore.Images.Media.DATA)
                val cursor = requireActivity().contentResolver
                        .query(contentURI!!, filePathColumn, null, null, null)
                cursor?.use { cursor ->
                    cursor.moveToFirst()
                    val columnIndex = cursor.getColumnIndex(filePathColumn[0])
                    val imagePath = cursor.getString(columnIndex)
                    // The preview uses a compressed bitmap, but the stored path points at the
                    // original file passed later to viewModel.reply.
                    val bitmap = BitmapUtils.getCompressedUploadSizeImage(imagePath, ImageView.ScaleType.CENTER)
                    mView.findViewById<ImageView>(R.id.imageView_selected).setImageBitmap(bitmap)
                    mView.findViewById<ConstraintLayout>(R.id.container_image).visibility = View.VISIBLE
                    selectedImagePath = imagePath
                    cursor.close()
                }
                Toast.makeText(context, getString(R.string.send_image_hint), Toast.LENGTH_SHORT).show()
            } catch (e: Exception) {
                Toast.makeText(requireContext(), "取得圖片失敗", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * While an image preview is showing, the first back press only removes the image and consumes
     * the event; the next one goes to the default handling.
     */
    override fun onBackPressedSupport(): Boolean {
        if (mView.findViewById<ConstraintLayout>(R.id.container_image).visibility == View.VISIBLE) {
            mView.findViewById<ConstraintLayout>(R.id.container_image).visibility = View.GONE
            selectedImagePath = null
            return true
        }else {
            return super.onBackPressedSupport()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears every subscription added in dataBind and setListener.
        disposable.clear()
    }
}
