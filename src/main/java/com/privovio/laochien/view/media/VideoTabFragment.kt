/*
 * Shows a pull-to-refresh list of paid videos fed by VideoTabViewModel, and opens a player when a
 * Pro user taps an item. The base class hooks split the work: setViews configures the list,
 * setListeners wires refresh and clicks, and bindData subscribes to the view model's streams. All
 * subscriptions join the shared disposable. setListeners and bindData read viewModel, which is
 * assigned only in onActivityCreated, so they must run after it or the lateinit access throws.
 */
package com.privovio.laochien.view.media

import android.content.Intent
import android.liqi.com.library.extension.addVerticalDivider
import android.os.Bundle
import android.view.View

import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import com.privovio.laochien.R
import com.privovio.laochien.service.AuthIdentifyService
import com.privovio.laochien.utils.billing.IAPHelper
import com.privovio.laochien.view.TemplateFragment
import com.privovio.laochien.view.media.adapter.PaidMediaAdapter
import com.privovio.laochien.viewModel.VideoTabViewModel

import io.reactivex.rxkotlin.addTo

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.fragment_video_tab.view.*

class VideoTabFragment
    : TemplateFragment() {

    private lateinit var viewModel: VideoTabViewModel

    // Starts with an empty list; each paidMedia emission replaces its data wholesale.
    private val adapter by lazy { PaidMediaAdapter(mutableListOf()) }

    override fun getLayoutResourceId(): Int = R.layout.fragment_video_tab

    override fun setViews(view: View) {
        view.list.layoutManager = LinearLayoutManager(context)
        view.list.setHasFixedSize(true)
        view.list.adapter = adapter
        // Both `!!` throw if the fragment is detached or the drawable cannot be resolved.
        view.list.addVerticalDivider(context!!, ContextCompat.getDrawable(view.context, R.drawable.drawable_list_divider_3a3a3a)!!, 1)
    }

    override fun setListeners(view: View) {
       view.video_refresh_layout.setOnRefreshListener {
            viewModel.fetchVideos()
        }

        // throttleFirst lets the first tap through and drops further taps for 800 ms, so a double
        // tap opens one player.
        adapter.clickEvent
            .throttleFirst(800, TimeUnit.MILLISECONDS)
            .subscribe {
                // Non-Pro users get the subscription page instead, and no click is reported to the
                // view model.
                if (AuthIdentifyService.getInstance().isPro()) {
                    val intent = Intent(activity, VideoPlayerActivity::class.java)
                    intent.putExtra("url_id", it.media.id)
                    activity!!.startActivity(intent)
                    viewModel.click(it)
                } else {
                    IAPHelper.showSubscriptionPage()
                }
            }
            .addTo(disposable)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A custom factory is needed because VideoTabViewModel takes the Application; the provider
        // returns the same instance for this fragment on later calls.
        viewModel = ViewModelProviders.of(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(aClass: Class<T>): T {
                @Suppress("UNCHECKED_CAST")
                return VideoTabViewModel(activity!!.application) as T
            }
        }).get(VideoTabViewModel::class.java)
    }

    override fun onSupportVisible() {
        super.onSupportVisible()

    }

    override fun bindData() {
        // distinctUntilChanged skips repeated identical states, so startLoading or stopLoading is
        // not called twice in a row.
        viewModel.isLoading
            .distinctUntilChanged()
            .subscribe {
                if (it) {
                    startLoading()
                } else {
                    stopLoading()
                }
            }
            .addTo(disposable)

        viewModel.paidMedia
            .subscribe {
                // A full data swap, so every visible row is rebound.
                adapter.data = it
                adapter.notifyDataSetChanged()
            }
            .addTo(disposable)

        viewModel.stopRefresh
            .subscribe {
                // requireView throws if this emits after the view is destroyed.
                requireView().video_refresh_layout.isRefreshing = false
            }
            .addTo(disposable)


        viewModel.isEmptyTable
            .subscribe {
                if (it) {
                    requireView().tv_empty_label.text = getString(R.string.empty_video)
                    requireView().tv_empty_label.visibility =  View.VISIBLE
                } else {
                    requireView().tv_empty_label.visibility =  View.GONE
                }
            }
            .addTo(disposable)

        viewModel.isTrialCoverViewVisiblity
            .subscribe {
                // The emitted value is applied directly as a View visibility constant.
                requireView().trial_cover_container.visibility = it
            }
            .addTo(disposable)
    }

    override fun initOthers(view: View) {

    }

    companion object {
        fun newInstance() = VideoTabFragment()

    }
}
