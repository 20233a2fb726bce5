/*
 * Lists blog articles in a RecyclerView, fed by a BlogViewModel this fragment creates itself.
 * Pull-to-refresh and scrolling near the end both ask the view model to fetch, and each list it
 * emits replaces the adapter's data and toggles an empty-state label. Taps go through a throttle
 * and either open the subscription page for VIP articles when the user is not pro, or go to the
 * view model, which later emits a URL and title to open in-app. onActivityCreated must set
 * viewModel before bindData subscribes.
 */
package com.privovio.laochien.view.media

import android.liqi.com.library.extension.addVerticalDivider
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.privovio.laochien.R
import com.privovio.laochien.extension.openUrlInsideAPP
import com.privovio.laochien.model.LaochienBlog
import com.privovio.laochien.service.AuthIdentifyService
import com.privovio.laochien.utils.billing.IAPHelper
import com.privovio.laochien.view.TemplateFragment
import com.privovio.laochien.view.media.adapter.MyBlogRecyclerViewAdapter
import com.privovio.laochien.viewModel.BlogViewModel
import io.reactivex.rxkotlin.addTo
import java.util.concurrent.TimeUnit

class BlogTabFragment : TemplateFragment() {

    private lateinit var viewModel: BlogViewModel

    override fun setViews(view: View) {
        view.findViewById<RecyclerView>(R.id.list).let {
            it.layoutManager = LinearLayoutManager(context)
        }

        view.findViewById<RecyclerView>(R.id.list)
                .addVerticalDivider(context!!, ContextCompat.getDrawable(view.context, R.drawable.drawable_list_divider_3a3a3a)!!, 1)
    }

    override fun setListeners(view: View) {
        view.findViewById<SwipeRefreshLayout>(R.id.refresh_layout).apply {
            // The refresh variant passes true; the spinner is cleared again by the blogSubject
            // subscriber.
            setOnRefreshListener { viewModel.fetchBlogs(true) }
        }

        view.findViewById<RecyclerView>(R.id.list).apply {
            addOnScrollListener( object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    val layoutManager = recyclerView.layoutManager

                    when (layoutManager) {

                        is LinearLayoutManager -> {

                            val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
                            // NO_POSITION comes back when nothing is laid out, such as an empty
                            // list, so no fetch is made then.
                            if (lastVisibleItemPosition == RecyclerView.NO_POSITION) return

                            val itemCount = layoutManager.itemCount

                            // Load more when within 8 items of the end of the recyclerView
                            if (itemCount - lastVisibleItemPosition <= 8) viewModel.fetchBlogs()
                        }
                    }
                }
            })
        }
    }

    override fun initOthers(view: View) {

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Constructed directly rather than through a ViewModel provider, so each onActivityCreated
        // starts a new instance and a new initial fetch.
        viewModel = BlogViewModel()
        viewModel.fetchBlogs()
    }

    override fun bindData() {

        viewModel.blogSubject.subscribe {

            requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_layout).apply {
                isRefreshing = false
            }

            requireView().findViewById<RecyclerView>(R.id.list).apply {
                val adapter = this.adapter
                if (adapter != null) {
                    if (adapter is MyBlogRecyclerViewAdapter) {
                        // A copy of the emitted list is assigned; an adapter of any other type is
                        // left untouched.
                        adapter.datas = it.toList()
                    }
                } else {
                    // The first emission creates the adapter with the emitted list itself.
                    this.adapter = MyBlogRecyclerViewAdapter(it)
                }
            }

            if (it.isEmpty()) {
                requireView().findViewById<TextView>(R.id.tv_empty_label).apply {
                    text = getString(R.string.empty_article)
                    visibility = View.VISIBLE
                }
            } else {
                requireView().findViewById<TextView>(R.id.tv_empty_label).apply {
                    visibility = View.GONE
                }
            }

        }.addTo(disposable)

        // distinctUntilChanged stops repeated equal values from restarting or re-stopping the
        // loading indicator.
        viewModel.isLoading.distinctUntilChanged().subscribe {
            if (it) startLoading() else stopLoading()
        }.addTo(disposable)

        requireView().findViewById<RecyclerView>(R.id.list).apply {
            val adapter = this.adapter
            // clickEvent is subscribed only if the adapter already exists at this point; it is
            // created by the blogSubject subscriber above.
            if (adapter is MyBlogRecyclerViewAdapter) {
                // A second tap within 800 ms of an accepted one is ignored.
                adapter.clickEvent.throttleFirst(800, TimeUnit.MILLISECONDS)
                    .subscribe { blog ->
                        if (blog.tagContainer.contains(LaochienBlog.Tag.VIP) && !AuthIdentifyService.getInstance().isPro()) {
                            IAPHelper.showSubscriptionPage()
                        } else {
                            viewModel.click(blog)
                        }
                    }.addTo(disposable)
            }
        }

        viewModel.blogUrlAndBlogTitle.subscribe {
            // The pair's first value is passed as the URL and the second as the title.
            openUrlInsideAPP(it.first, it.second)
        }.addTo(disposable)

    }

    override fun getLayoutResourceId(): Int = R.layout.fragment_blog

    companion object {
        fun newInstance() = BlogTabFragment()
    }
}
