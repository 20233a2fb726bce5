/*
 * Shows the course page in a WebView. Once the view exists it turns on JavaScript, extends the
 * user agent and loads viewModel.courseUrl. It also passes the fragment's resume and pause on to
 * the WebView, and exposes a COURSE duration tagged with the user's pro status.
 */
package com.privovio.community.page.course

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.privovio.community.R
import com.privovio.community.di.COMMUNITY_SHARED_PREFERENCES_NAME
import com.privovio.community.flurry.duration.Duration
import com.privovio.community.page.main.LoggerFragment
import com.privovio.community.utils.CommunitySharedPreferences
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class CourseFragment : LoggerFragment() {
    companion object {
        fun newInstance(): CourseFragment {
            return CourseFragment()
        }
    }

    /**
     * The getter builds a new Duration on every read, so isPro always reflects the current stored
     * value.
     */
    override val duration: Duration
        get() = Duration(
            page = Duration.Page.COURSE,
            isPro = sharedPreferences.isProUser
        )

    private val viewModel: CourseViewModel by viewModel()
    /**
     * This is resolved lazily by the named qualifier, so the first read of duration triggers the
     * injection.
     */
    private val sharedPreferences: CommunitySharedPreferences by inject(
        COMMUNITY_SHARED_PREFERENCES_NAME
    )


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The base result is ignored and this layout is always used.
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.community_fragment_school, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each view creation inflates a new WebView, so the user-agent suffix is appended only
        // once per instance.
        requireView().findViewById<WebView>(R.id.webView).apply {
            settings.apply {
                javaScriptEnabled = true
                userAgentString = this.userAgentString + " CMoney"
            }
        }.loadUrl(viewModel.courseUrl)
    }


    override fun onResume() {
        super.onResume()
        // requireView throws if no view exists. This works because onResume and onPause run only
        // while the view is alive.
        requireView().findViewById<WebView>(R.id.webView).onResume()
    }

    override fun onPause() {
        super.onPause()
        requireView().findViewById<WebView>(R.id.webView).onPause()
    }
}
