/*
 * Drives an article list with category tabs, pull-to-refresh and endless scrolling on top of a
 * ForumViewModel. The view model is created in onActivityCreated, so any subscription or listener
 * that runs before that hits an unset lateinit field. User input flows one way into the view
 * model: tab selection switches the category, a pull refreshes, and scrolling near the end fetches
 * more. Results flow back through the articles and isLoading streams, which bindData renders. Item
 * and reply clicks open a ReplyArticleFragment whose callback pushes the edited article back into
 * the view model.
 */
package com.privovio.laochien.view.forum

import android.liqi.com.library.cmoney.client.model.Article
import android.liqi.com.library.extension.addVerticalDivider
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.privovio.laochien.R
import com.privovio.laochien.extension.startWithoutTabs
import com.privovio.laochien.service.FlurryService
import com.privovio.laochien.utils.CustomLinearLayoutManager
import com.privovio.laochien.view.TemplateFragment
import com.privovio.laochien.view.forum.reply.ReplyArticleAdapter
import com.privovio.laochien.view.forum.reply.ReplyArticleFragment
import com.privovio.laochien.viewModel.ForumViewModel
import com.google.android.material.tabs.TabLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo

open class ForumBaseFragment : TemplateFragment(), ForumAdapter.OnClickListener {

    protected lateinit var viewModel: ForumViewModel
    /**
     * Origin tag handed to ReplyArticleFragment on every open; subclasses overwrite it after
     * super.onActivityCreated.
     */
    var from = "ForumMainFragment"
    /**
     * Passes the selected tab's title as a string, or an empty string if no tab is found at the
     * selected position, plus the view model's current category; the callback hands the returned
     * article to viewModel.update so the list reflects changes.
     */
    override fun itemClick(article: Article) {
        ReplyArticleFragment.newInstance(
            article, (view!!.findViewById<TabLayout>(R.id.tabLayout_forum_category)
                .getTabAt(view!!.findViewById<TabLayout>(R.id.tabLayout_forum_category).selectedTabPosition)?.text ?: "").toString(),
            ReplyArticleAdapter.ForumType.NORMAL, null, from, viewModel.currentArticleCategory,
            ReplyArticleFragment.FromPage.GROUP_STOCK, { article ->
                viewModel.update(article)
            }
        )
            .let {
                startWithoutTabs(it)
            }
    }

    /**
     * Opens exactly the same reply screen with the same arguments as itemClick.
     */
    override fun replyButtonClick(article: Article) {
        ReplyArticleFragment.newInstance(
            article, (view!!.findViewById<TabLayout>(R.id.tabLayout_forum_category)
                .getTabAt(view!!.findViewById<TabLayout>(R.id.tabLayout_forum_category).selectedTabPosition)?.text ?: "").toString(),
            ReplyArticleAdapter.ForumType.NORMAL, null, from, viewModel.currentArticleCategory,
            ReplyArticleFragment.FromPage.GROUP_STOCK, { article ->
                viewModel.update(article)
            }
        )
            .let {
                startWithoutTabs(it)
            }
    }

    override fun likeButtonClick(article: Article) {
        viewModel.like(article)
    }

    override fun authorImageClick(article: Article) = Unit

    override fun imageClick(url: String) {
        val dialogFragment = ImageZoomFragment.newInstance(url)
        dialogFragment.show(childFragmentManager, "zoom")
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A fresh view model per activity creation; bindData and every listener read this field,
        // so they depend on it being assigned first.
        viewModel = ForumViewModel()
    }

    override fun getLayoutResourceId(): Int = R.layout.fragment_forum_main

    /**
     * The divider is 1 unit thick, drawn from drawable_list_divider; the non-null assertion throws
     * if that drawable cannot be loaded.
     */
    override fun setViews(view: View) {
        with(view) {
            (findViewById<RecyclerView>(R.id.article_recycler_view)).apply {
                layoutManager = CustomLinearLayoutManager(context)
                addVerticalDivider(
                    view.context,
                    ContextCompat.getDrawable(view.context, R.drawable.drawable_list_divider)!!,
                    1
                )
            }
            setTabs(this)
        }
    }

    private fun setTabs(view: View) {
        view.findViewById<TabLayout>(R.id.tabLayout_forum_category).apply {
            addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabReselected(tab: TabLayout.Tab) = Unit

                override fun onTabUnselected(tab: TabLayout.Tab) = Unit

                override fun onTabSelected(tab: TabLayout.Tab) {
                    // Only position 0 maps to HOTTEST; every other position, including any tabs
                    // added later, maps to LATEST.
                    viewModel.switch(
                        when (tab.position) {
                            0 -> ForumViewModel.Category.HOTTEST
                            else -> ForumViewModel.Category.LATEST
                        }
                    )
                    // Stopping the fling first keeps it from carrying the new list away from the
                    // top after the jump to position 0.
                    this@ForumBaseFragment.view!!.findViewById<RecyclerView>(R.id.article_recycler_view).stopScroll()
                    this@ForumBaseFragment.view!!.findViewById<RecyclerView>(R.id.article_recycler_view).layoutManager?.scrollToPosition(0)
                    // Tab position indexes DiscussSubTab.values() directly, so the tab order must
                    // match the enum order and count.
                    FlurryService.logDiscussSubTab(FlurryService.DiscussSubTab.values()[tab.position])
                }

            })
        }
    }

    override fun setListeners(view: View) {
        view.findViewById<SwipeRefreshLayout>(R.id.refresh_layout)
            .setOnRefreshListener {
                viewModel.refreshArticles()
            }
        view.findViewById<RecyclerView>(R.id.article_recycler_view)
            .addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                    val lastPosition = layoutManager.findLastVisibleItemPosition()
                    // -1 means nothing is visible, for example while the list is empty, so no
                    // paging is triggered.
                    if (lastPosition == -1) return
                    // Fires when three or fewer items remain past the last visible one, e.g. 20
                    // items with item 17 visible gives 3, which fetches. It fires again on each
                    // scroll event while inside that zone.
                    if (layoutManager.itemCount - lastPosition <= 3) {
                        viewModel.fetchMoreArticles(
                        )
                    }
                }
            })
    }

    override fun bindData() {
        // Each emission ends the refresh spinner, builds the adapter on the first list, and
        // replaces the adapter's list afterwards, so the adapter object is never recreated.
        viewModel.articles
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                view!!.findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isRefreshing = false
                view!!.findViewById<RecyclerView>(R.id.article_recycler_view).apply {
                    if (adapter == null) this.adapter = ForumAdapter(it, this@ForumBaseFragment)
                    else (adapter as ForumAdapter).articles = it
                }
            }
            .addTo(disposable)
        viewModel.isLoading
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // The loading flag drives the same spinner, so a later isLoading value can
                // override the false set by an articles emission.
                view!!.findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isRefreshing = it
            }.addTo(disposable)
    }

    override fun initOthers(view: View) = Unit

    /**
     * With no arguments it resets the view model to FORUMMAIN with null ids.
     */
    fun setGrupStockIds(mode: ForumViewModel.Tab = ForumViewModel.Tab.FORUMMAIN, ids: List<String>? = null) {
        viewModel.setGrupStockIds(mode, ids)
    }
}
