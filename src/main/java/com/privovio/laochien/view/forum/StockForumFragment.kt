/*
 * Shows a scrollable forum of articles for either a market index or one stock, and lets the user
 * ask about the stock's trend, post a message, like or reply to articles and zoom into images. The
 * fetch type travels in the arguments as an enum ordinal and is decoded lazily; it decides whether
 * the fragment follows the parent's StockDetailViewModel, whether the ask panel is visible and
 * whether analytics events are logged. Data flows one way: stock codes from the parent go into the
 * stock ID relay, each ID re-initialises the StockForumViewModel, and its subjects then drive the
 * ask text, button image and list contents. onActivityCreated must create the view models before
 * bindData subscribes, and every subscription is added to the shared disposable.
 */
package com.privovio.laochien.view.forum

import android.liqi.com.library.cmoney.client.model.Article
import android.liqi.com.library.extension.addVerticalDivider
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.privovio.laochien.R
import com.privovio.laochien.extension.startWithoutTabs
import com.privovio.laochien.service.CheckUserAuthOfPostMessageService
import com.privovio.laochien.service.FlurryService
import com.privovio.laochien.utils.Enums
import com.privovio.laochien.view.TemplateFragment
import com.privovio.laochien.view.custom.MessageInputView
import com.privovio.laochien.view.forum.reply.ReplyArticleAdapter
import com.privovio.laochien.view.forum.reply.ReplyArticleFragment
import com.privovio.laochien.view.redirect_to_bind_phone.RedirectToBindPhoneDialog
import com.privovio.laochien.viewModel.ForumViewModel
import com.privovio.laochien.viewModel.StockDetailViewModel
import com.privovio.laochien.viewModel.StockForumViewModel
import com.jakewharton.rxbinding2.view.RxView
import com.jakewharton.rxbinding2.widget.RxTextView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.rxkotlin.addTo

class StockForumFragment : TemplateFragment(), ForumAdapter.OnClickListener {

    companion object {

        const val ArticleFetchType = "ArticleFetchType"

        /**
         * Stores only the enum's ordinal, so reading it back depends on the enum keeping its
         * declaration order.
         */
        fun newInstance(articleFetchType: Enums.Symbol.TargetType = Enums.Symbol.TargetType.MarketIndex) =
                StockForumFragment()
                        .apply {
                            arguments = Bundle().also {
                                it.putInt(ArticleFetchType, articleFetchType.ordinal)
                            }
                        }
    }

    /**
     * If arguments are null, the compared value is null and nothing matches, so it falls back to
     * MarketIndex; if the bundle lacks the key, getInt yields 0 and the first enum constant is
     * chosen.
     */
    private val articleFetchType: Enums.Symbol.TargetType by lazy {
        Enums.Symbol.TargetType.values().find {
            it.ordinal == arguments?.getInt(ArticleFetchType)
        } ?: Enums.Symbol.TargetType.MarketIndex
    }

    /**
     * Initialised only for the Stock type; any access for other types throws, so every read is
     * guarded by the same type check.
     */
    private lateinit var stockDetailViewModel: StockDetailViewModel

    lateinit var viewModel: StockForumViewModel

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (articleFetchType == Enums.Symbol.TargetType.Stock) {
            // Scoped to the parent fragment so this fragment sees the same instance, and therefore
            // the same current stock code, as the stock detail screen.
            stockDetailViewModel = ViewModelProvider(requireParentFragment()).get(StockDetailViewModel::class.java)
        }
        // Built directly rather than through a ViewModelProvider, so a fresh instance is created
        // each time this method runs.
        viewModel = StockForumViewModel(articleFetchType)
    }

    override fun getLayoutResourceId(): Int = R.layout.fragment_stock_forum

    override fun initOthers(view: View) {
    }

    override fun setViews(view: View) {
        val llAskInfo = view.findViewById<ConstraintLayout>(R.id.cl_ask_info)
        // The ask panel only makes sense for a single stock, so it is hidden for the market index.
        llAskInfo.visibility = if (articleFetchType == Enums.Symbol.TargetType.MarketIndex) View.GONE else View.VISIBLE
        val rvRelatedArticles = view.findViewById<RecyclerView>(R.id.recyclerView_article)
        rvRelatedArticles.layoutManager = LinearLayoutManager(rvRelatedArticles.context)
        rvRelatedArticles.addVerticalDivider(view.context, ContextCompat.getDrawable(view.context, R.drawable.drawable_list_divider)!!, 1)
    }

    override fun setListeners(view: View) {
        view.findViewById<SwipeRefreshLayout>(R.id.refresh_layout).setOnRefreshListener {
            viewModel.refreshArticles()
        }
        val ivBeg = view.findViewById<ImageView>(R.id.iv_beg)
        ivBeg.setOnClickListener {
            if (articleFetchType == Enums.Symbol.TargetType.Stock) {
                FlurryService.logEvent("IndividualStocks_Forum_Ask")
            }
            viewModel.askForStockTrend()
        }

        val rvArticles = view.findViewById<RecyclerView>(R.id.recyclerView_article)
        // Runs on every scroll step, so fetchMoreArticles can be called many times while the user
        // stays near the end; this fragment does not guard against repeats.
        rvArticles.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                val lastVisiblePosition = layoutManager.findLastVisibleItemPosition()
                val totalCount = layoutManager.itemCount
                // The layout manager reports -1 when no item is visible, for example while the
                // list is still empty.
                if (lastVisiblePosition == -1) {
                    return
                }
                // Load the next page when close to the end of the list
                val restVisibleCount = totalCount - lastVisiblePosition
                // Example: 20 items with the last visible at position 17 leaves 3, which triggers
                // a fetch; at position 16 it leaves 4 and does not.
                if (restVisibleCount <= 3) {
                    viewModel.fetchMoreArticles()
                }
            }
        })

        val messageInputView = view.findViewById<MessageInputView>(R.id.messageInputView)
        val editText = messageInputView.findViewById<EditText>(R.id.input_edit_text)
        // Permission is checked on each finger release rather than on focus; only ACTION_UP is
        // handled, and every other action returns false.
        editText.setOnTouchListener { view, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                when (viewModel.checkUserAuth()) {
                    CheckUserAuthOfPostMessageService.CheckUserAuthResult.PASS -> {
                        // On PASS the touch is treated as a normal click, and the listener returns
                        // performClick's result.
                        view.performClick()
                    }
                    // On FAIL the keyboard is hidden and the user is steered to the phone-binding
                    // dialog.
                    CheckUserAuthOfPostMessageService.CheckUserAuthResult.FAIL -> {
                        hideSoftInput()
                        showDialogAndRedirectToBindPhonePage()
                        false
                    }
                    CheckUserAuthOfPostMessageService.CheckUserAuthResult.ERROR -> {
                        showUserAuthenticationErrorText()
                        false
                    }
                }
            } else false
        }
    }

    override fun bindData() {
        if (articleFetchType == Enums.Symbol.TargetType.Stock) {
            // Forwards every stock code the parent emits into this view model's ID relay.
            stockDetailViewModel.currentStockCodeRelay.subscribe {
                viewModel.stockIDBehaviorRelay.accept(it)
            }.addTo(disposable)
        }

        viewModel.stockIDBehaviorRelay
                .subscribe {
                    // Each emitted stock ID re-initialises the view model, so switching stocks
                    // reloads its data.
                    viewModel.init()
                }.addTo(disposable)
        viewModel.stockTrendInfoSubject
                .subscribe {
                    requireView().findViewById<TextView>(R.id.textView_prayerMessage).run {
                        // Fills the localised template with the number of asks.
                        text = String.format(requireContext().getString(R.string.ask_for_stock_trend), it.askAmount)
                    }
                    // An already-asked state shows the "has begged" image; otherwise the ask
                    // button image is shown.
                    setPrayerButton(!it.isAsked)
                }.addTo(disposable)

        // Switched to the main thread because the handler touches views; it also ends any
        // pull-to-refresh spinner.
        viewModel.articlesSubject.observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isRefreshing = false
                    val rvRelatedArticles = requireView().findViewById<RecyclerView>(R.id.recyclerView_article)
                    // The adapter is created on the first list, and later lists replace its
                    // articles instead of building a new adapter.
                    if (rvRelatedArticles.adapter == null) {
                        rvRelatedArticles.adapter = ForumAdapter(it, this, ForumAdapter.ForumType.STOCK)
                    } else {
                        (rvRelatedArticles.adapter as ForumAdapter).articles = it
                    }
                }.addTo(disposable)

        // Each send click takes the latest edited text; because skipInitialValue drops the
        // starting value, a click before any typing emits nothing. After sending, the field is
        // cleared.
        RxView.clicks(requireView().findViewById<MessageInputView>(R.id.messageInputView)
                .findViewById<ImageButton>(R.id.send_message_button)).withLatestFrom(
                        RxTextView.textChanges(requireView().findViewById<MessageInputView>(R.id.messageInputView)
                                .findViewById<EditText>(R.id.input_edit_text))
                                .skipInitialValue()
                                .map { it.toString() },
                        BiFunction<Any, String, String> { _, content -> content })
                .subscribe {
                    viewModel.createArticle(it)
                    requireView().findViewById<MessageInputView>(R.id.messageInputView)
                            .findViewById<EditText>(R.id.input_edit_text).setText("")
                }.addTo(disposable)
    }

    /**
     * Switches the ask button image between the askable and already-asked drawables.
     */
    private fun setPrayerButton(canPray: Boolean) {
        if (canPray) {
            requireView().findViewById<ImageView>(R.id.iv_beg).setImageResource(R.drawable.btn_goto_beg)
        } else {
            requireView().findViewById<ImageView>(R.id.iv_beg).setImageResource(R.drawable.btn_has_begged)
        }
    }

    /**
     * Opens the reply page for the tapped article; the cast needs a stock ID already in the relay,
     * and the callback feeds an updated article back into the view model.
     */
    override fun itemClick(article: Article) {
        if (articleFetchType == Enums.Symbol.TargetType.Stock) {
            FlurryService.logEvent("IndividualStocks_Forum_Reply")
        }

        val page = ReplyArticleFragment.newInstance(
                mainArticle = article,
                title = "討論區",
                forumType = ReplyArticleAdapter.ForumType.STOCK,
                stockId = viewModel.stockIDBehaviorRelay.value as String,
                fromType = ForumViewModel.Category.LATEST,
                page = if (articleFetchType == Enums.Symbol.TargetType.Stock) {
                            ReplyArticleFragment.FromPage.STOCK_DETAIL
                        } else {
                            ReplyArticleFragment.FromPage.MARKET_INDEX
                        },
                callBackUpdate = { article ->
                    viewModel.update(article)
                }
        )
        startWithoutTabs(page)
    }

    /**
     * Tapping an author's image does nothing here.
     */
    override fun authorImageClick(article: Article) {

    }

    override fun likeButtonClick(article: Article) {
        viewModel.like(article)
    }

    /**
     * Behaves exactly like itemClick: it logs the same event for stocks and opens the same reply
     * page.
     */
    override fun replyButtonClick(article: Article) {
        if (articleFetchType == Enums.Symbol.TargetType.Stock) {
            FlurryService.logEvent("IndividualStocks_Forum_Reply")
        }
        val page = ReplyArticleFragment.newInstance(
                mainArticle = article,
                title = "討論區",
                forumType = ReplyArticleAdapter.ForumType.STOCK,
                stockId = viewModel.stockIDBehaviorRelay.value as String,
                fromType = ForumViewModel.Category.LATEST,
                page = if (articleFetchType == Enums.Symbol.TargetType.Stock) {
                            ReplyArticleFragment.FromPage.STOCK_DETAIL
                        } else {
                            ReplyArticleFragment.FromPage.MARKET_INDEX
                        },
                callBackUpdate = { article ->
                    viewModel.update(article)
                }
        )
        startWithoutTabs(page)
    }

    override fun imageClick(url: String) {
        // Shows the zoom view as a dialog in the child fragment manager under the tag "zoom".
        ImageZoomFragment.newInstance(url).show(childFragmentManager, "zoom")
    }

    private fun showDialogAndRedirectToBindPhonePage() {
        // Shown in the child fragment manager, so the dialog is tied to this fragment's lifecycle.
        val dialog = RedirectToBindPhoneDialog()
        dialog.show(childFragmentManager, "RedirectToBindPhoneDialog")
    }

    private fun showUserAuthenticationErrorText(){
        // A long toast tells the user their authentication state could not be read.
        Toast.makeText(context,getString(R.string.get_user_authentication_state_error),Toast.LENGTH_LONG).show()
    }
}
