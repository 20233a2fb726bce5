/*
 * Shows the user's notice articles in a pull-to-refresh list fed by NoticeViewModel. bindData
 * subscribes to articlesSubject: the first emission creates a NoticeAdapter with this fragment as
 * its click listener, and later emissions replace the adapter's articles. Pull-to-refresh asks the
 * view model to reload, and scrolling near the end asks it for more. Tapping a row opens
 * ReplyArticleFragment, whose callback passes its result back to viewModel.update. The view model
 * is lateinit and is set in onActivityCreated, so listeners and the subscription touch it only
 * after that point.
 */
package com.privovio.laochien.view.notice

import android.liqi.com.library.cmoney.client.model.Article
import android.liqi.com.library.extension.addVerticalDivider
import android.os.Bundle
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.privovio.laochien.R
import com.privovio.laochien.extension.startWithoutTabs
import com.privovio.laochien.service.NotifyBadgeManager
import com.privovio.laochien.view.TemplateFragment
import com.privovio.laochien.view.forum.reply.ReplyArticleAdapter
import com.privovio.laochien.view.forum.reply.ReplyArticleFragment
import com.privovio.laochien.viewModel.ForumViewModel
import com.privovio.laochien.viewModel.NoticeViewModel

import io.reactivex.rxkotlin.addTo

import kotlinx.android.synthetic.main.fragment_notice.*
import kotlinx.android.synthetic.main.fragment_notice.view.*

/*
* 收訊息通知
*
* */
class NoticeFragment : TemplateFragment(), NoticeAdapter.OnClickListener {

    companion object {
        fun newInstance() = NoticeFragment()
    }

    lateinit var viewModel: NoticeViewModel

    override fun getLayoutResourceId(): Int = R.layout.fragment_notice

    override fun itemClick(articleInfo: Article) {
        startWithoutTabs(
            ReplyArticleFragment.newInstance(
                articleInfo,
                getString(R.string.forum),
                ReplyArticleAdapter.ForumType.STOCK,
                null,
                "",
                ForumViewModel.Category.LATEST,
                null
            ) {
                // Whatever the reply page reports back is handed to the view model.
                viewModel.update(it)
            }
        )
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = NoticeViewModel()
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        // The badge is cleared once the enter animation finishes, not when the fragment is
        // created.
        NotifyBadgeManager.getInstance().clearBadge()
    }

    override fun setViews(view: View) {
        view.recyclerView_article.apply {
            layoutManager = LinearLayoutManager(context)
            // Adds a one-pixel divider between rows, using the drawable resource.
            addVerticalDivider(
                    requireContext(),
                    ContextCompat.getDrawable(view.context, R.drawable.drawable_list_divider_282828)!!,
                    1
            )
        }
    }

    override fun initOthers(view: View) {}

    override fun setListeners(view: View) {
        view.toolBar_article.leftButtonClickListener = View.OnClickListener {
            pop()
        }
        view.refresh_layout.setOnRefreshListener {
            viewModel.refreshArticles()
        }
        view.recyclerView_article.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                val lastPosition = layoutManager.findLastVisibleItemPosition()
                // NO_POSITION comes back when no row is visible, such as when the list is empty.
                if (lastPosition == RecyclerView.NO_POSITION) return

                // Loading more starts within the last three rows: with 20 items and last visible
                // position 17, 20 − 17 = 3, so it fetches. This check runs on every scroll event
                // inside that window, so fetchMoreArticles can be called many times.
                if (layoutManager.itemCount - lastPosition <= 3) {
                    viewModel.fetchMoreArticles()
                }
            }
        })
    }

    override fun bindData() {
        // The subscription is added to disposable, so it ends when that container is disposed.
        viewModel.articlesSubject.subscribe { data ->
            refresh_layout.isRefreshing = false
            // Any emission stops the refresh spinner. Only the first emission builds the adapter.
            if (recyclerView_article.adapter == null) {
                recyclerView_article.adapter = NoticeAdapter(
                        data, this
                )
            } else {
                (recyclerView_article.adapter as NoticeAdapter).articles = data
            }
        }.addTo(disposable)
    }
}
