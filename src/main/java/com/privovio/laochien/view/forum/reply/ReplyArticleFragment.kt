/*
 * Shows a forum article with its replies in a list and lets the user post a new reply. The factory
 * puts the article and the page of origin into the arguments, and sets the title, stock id,
 * callback, forum type and origin category directly as fields. onActivityCreated reads the article
 * back and builds the view model. setListeners and bindData both use that lateinit view model, so
 * it has to exist before they run. bindData feeds the view model's reply list, main-article
 * updates and loading flag into the adapter and loading indicator, and turns send-button taps into
 * reply calls.
 */
package com.privovio.laochien.view.forum.reply

import android.liqi.com.library.cmoney.client.model.Article
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.privovio.laochien.R
import com.privovio.laochien.extension.toRxClick
import com.privovio.laochien.service.CheckUserAuthOfPostMessageService
import com.privovio.laochien.service.FlurryService
import com.privovio.laochien.view.TemplateFragment
import com.privovio.laochien.view.custom.MessageInputView
import com.privovio.laochien.view.custom.Navigation
import com.privovio.laochien.view.forum.ImageZoomFragment
import com.privovio.laochien.view.redirect_to_bind_phone.RedirectToBindPhoneDialog
import com.privovio.laochien.viewModel.ForumViewModel
import com.privovio.laochien.viewModel.ReplyArticleViewModel
import io.reactivex.Observable
import io.reactivex.rxkotlin.addTo

class ReplyArticleFragment : TemplateFragment(), ReplysViewHolder.OnClickListener {

    private var article: Article? = null

    private var stockId: String? = null

    /**
     * Called with the current article when the user leaves through the toolbar button or a back
     * press, so the caller can refresh its copy.
     */
    private var updateAction: ((Article) -> Unit)? = null

    private lateinit var viewModel: ReplyArticleViewModel

    private var forumType: ReplyArticleAdapter.ForumType = ReplyArticleAdapter.ForumType.NORMAL

    private var title: String = ""

    var from: String = ""

    var fromType: ForumViewModel.Category = ForumViewModel.Category.HOTTEST

    /**
     * Stays null when the factory got page = null, because no key is written then. valueOf throws
     * if the stored name matches no constant.
     */
    private val fromPage: FromPage? by lazy {
        requireArguments().getString(FROM_PAGE_KEY)?.let {
            FromPage.valueOf(it)
        }
    }

    companion object {
        private const val FROM_PAGE_KEY = "fromPageKey"

        /**
         * Only the article and the FromPage name go into the arguments Bundle. The other
         * parameters are stored only as instance fields.
         */
        fun newInstance(
            mainArticle: Article,
            title: String,
            forumType: ReplyArticleAdapter.ForumType = ReplyArticleAdapter.ForumType.NORMAL,
            stockId: String? = null,
            from: String = "",
            fromType: ForumViewModel.Category = ForumViewModel.Category.HOTTEST,
            page: FromPage? = FromPage.GROUP_STOCK,
            callBackUpdate: (Article) -> Unit
        ) =
            ReplyArticleFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("BundleKey:Article", mainArticle)
                    // With page = null the key is left out, so fromPage resolves to null.
                    page?.let {
                        putString(FROM_PAGE_KEY, it.name)
                    }
                }
                this.stockId = stockId
                this.title = title
                this.article = mainArticle
                this.updateAction = callBackUpdate
                this.forumType = forumType
                this.from = from
                this.fromType = fromType
            }
    }

    override fun getLayoutResourceId(): Int {
        return R.layout.fragment_reply_article
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The !! throws if the arguments lack the article. The article field is replaced by the
        // copy read back from the Bundle.
        val mainArticle = requireArguments().getParcelable<Article>("BundleKey:Article")!!
        article = mainArticle
        viewModel = ReplyArticleViewModel(mainArticle, fromPage)
    }

    override fun setViews(view: View) {
        view.findViewById<Navigation>(R.id.toolBar_reply_article).title = title
        view.findViewById<Navigation>(R.id.toolBar_reply_article)
            .leftButtonClickListener = View.OnClickListener {
                // The callback gets the article before pop(), so the caller's update runs while
                // this fragment is still on the stack.
                article?.let {
                    updateAction?.invoke(it)
                }
                pop()
            }
        view.findViewById<RecyclerView>(R.id.reply_article_recycler_view).let { recyclerView ->
            recyclerView.layoutManager = LinearLayoutManager(activity)
        }
        // The adapter starts with an empty reply list, and replies arrive later through
        // setArticles in bindData. Without an article the fragment pops itself.
        if (article != null) {
            view.findViewById<RecyclerView>(R.id.reply_article_recycler_view).adapter =
                ReplyArticleAdapter(article!!, arrayListOf(), forumType).apply {
                    setListener(this@ReplyArticleFragment)
                }
        } else {
            pop()
        }
    }

    override fun setListeners(view: View) {
        view.findViewById<MessageInputView>(R.id.reply_input_view)
            .findViewById<EditText>(R.id.input_edit_text)
            .setOnTouchListener { v, event ->
                var handled = false
                // The auth check runs only on ACTION_UP. Every other event returns false, so the
                // EditText still handles focus and the cursor as usual.
                if (event.action == MotionEvent.ACTION_UP) {
                    // PASS returns the result of performClick. FAIL and ERROR hide the keyboard,
                    // show the bind-phone dialog or an error toast, and return false.
                    when (viewModel.checkUserAuth()) {
                        CheckUserAuthOfPostMessageService.CheckUserAuthResult.PASS -> {
                            handled = v.performClick()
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
                return@setOnTouchListener handled
            }
    }

    override fun bindData() {
        viewModel.replyArticlesSubject.subscribe {
            // The view is looked up on each emission. The cast relies on setViews having installed
            // a ReplyArticleAdapter.
            val recyclerView = requireView().findViewById<RecyclerView>(R.id.reply_article_recycler_view)
            (recyclerView.adapter as ReplyArticleAdapter).setArticles(it)
        }.addTo(disposable)

        viewModel.updateReplyArticleSubject.subscribe {
            val recyclerView = requireView().findViewById<RecyclerView>(R.id.reply_article_recycler_view)
            (recyclerView.adapter as ReplyArticleAdapter).setMainArticle(it)
        }.addTo(disposable)

        viewModel.isLoading.subscribe {
            if (it) startLoading()
            else stopLoading()
        }.addTo(disposable)

        // Each tap on the send button is mapped to the input's current text. Empty text is
        // dropped, but whitespace passes, so "  " is still sent as a reply.
        requireView().findViewById<MessageInputView>(R.id.reply_input_view)
            .findViewById<ImageButton>(R.id.send_message_button)
            .toRxClick()
            .flatMap {
                Observable.just(
                    requireView()
                        .findViewById<MessageInputView>(R.id.reply_input_view)
                        .findViewById<EditText>(R.id.input_edit_text)
                        .text
                        .toString()
                )
            }
            .filter { it.isNotEmpty() }
            .subscribe {
                // stockId may be null here and is passed on as is.
                viewModel.reply(it, stockId)
                requireView().findViewById<MessageInputView>(R.id.reply_input_view)
                    .findViewById<EditText>(R.id.input_edit_text).setText("")
                hideSoftInput()
                // HOTTEST logs the hot-list event, and every other category logs the newest-list
                // event.
                if (fromType == ForumViewModel.Category.HOTTEST) {
                    FlurryService.sendArticleFromHot()
                } else {
                    FlurryService.sendArticleFromNewset()
                }
            }.addTo(disposable)
    }

    private fun showDialogAndRedirectToBindPhonePage() {
        RedirectToBindPhoneDialog().show(childFragmentManager, "RedirectToBindPhoneDialog")
    }

    private fun showUserAuthenticationErrorText() {
        Toast.makeText(
            context,
            getString(R.string.get_user_authentication_state_error),
            Toast.LENGTH_LONG
        ).show()
    }

    override fun initOthers(view: View) = Unit

    /**
     * The like is handed to the view model; the adapter is not updated here.
     */
    override fun likeButtonClick(article: Article) {
        viewModel.likeArticle(article)
    }

    override fun imageClick(url: String) {
        ImageZoomFragment.newInstance(url).show(childFragmentManager, "zoom")
    }

    /**
     * Both the article and the callback must be non-null before the callback runs, then default
     * back handling continues.
     */
    override fun onBackPressedSupport(): Boolean {
        if (article != null && updateAction != null)
            updateAction?.invoke(article!!)
        return super.onBackPressedSupport()
    }

    override fun onDestroy() {
        super.onDestroy()

        // 釋放資源
        disposable.clear()
    }

    /**
     * Stored in the arguments by name and restored with valueOf, so renaming a constant breaks
     * lookup of names already saved.
     */
    enum class FromPage {
        STOCK_DETAIL,
        GROUP_STOCK,
        MARKET_INDEX
    }
}
