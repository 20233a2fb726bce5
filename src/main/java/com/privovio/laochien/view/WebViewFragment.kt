/*
 * Shows a page in an embedded WebView with a toolbar, a close button and a loading overlay.
 * newInstance stores the url and title in the arguments, and onCreate reads the url back.
 * onActivityCreated then applies the toolbar state, wires the close button, and configures and
 * loads the WebView. Both WebViewClient navigation overloads pass to one helper that decides which
 * urls stay in the WebView. The close button and a back press with no history left both end with
 * pop followed by popCallback.
 */
package com.privovio.laochien.view

import android.annotation.TargetApi
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatButton
import androidx.core.view.isVisible

import com.privovio.laochien.R
import com.privovio.laochien.view.custom.ToolBar
import com.jakewharton.rxbinding2.view.RxView

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

class WebViewFragment: BaseFragment() {

    private lateinit var mView: View

    /**
     * Invoked after the fragment pops itself, either from the close button or from a back press
     * with no WebView history left.
     */
    var popCallback: (() -> Unit)? = null

    /**
     * Read only in onActivityCreated, so hideToolbar has to be called before that point to have
     * any effect.
     */
    private var toolbarVisibility = View.VISIBLE

    private var urlString: String? = null

    private val disposable: CompositeDisposable = CompositeDisposable()

    companion object {
        private const val URL = "url"

        private const val ARG_TITLE = "webView_title"

        fun newInstance(url: String? = null, title: String? = null): WebViewFragment {
            return WebViewFragment().apply {
                arguments = Bundle().apply {
                    putString(URL, url)
                    putString(ARG_TITLE, title)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            // A missing url argument becomes about:blank; when there are no arguments at all,
            // urlString stays null and setupWebView loads nothing.
            urlString = it.getString(URL) ?: "about:blank"
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mView = inflater.inflate(R.layout.fragment_web_view, container, false)
        return mView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        mView.findViewById<ToolBar>(R.id.webView_toolBar).visibility = toolbarVisibility

        // setup close button
        RxView.clicks(mView.findViewById<AppCompatButton>(R.id.button_close))
            .subscribe {
                pop()
                popCallback?.invoke()
            }
            .addTo(disposable)

        // setup web view
        val webview = mView.findViewById<WebView>(R.id.webview)
        setupWebView(webview)

        // 從 arguments 取出 title 並設置給 ToolBar
        arguments?.getString(ARG_TITLE)?.let {
            mView.findViewById<ToolBar>(R.id.webView_toolBar).title = it
        }
    }

    override fun onDestroyView() {
        disposable.clear()
        super.onDestroyView()
    }

    private fun setupWebView(webView: WebView) {
        webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true // dom storage
            setAppCacheEnabled(true)
            // Compatibility mode lets some insecure subresources load on https pages, following
            // the WebView's browser-like rules, rather than allowing or blocking all of them.
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            loadWithOverviewMode = true
        }

        // chrome client
        webView.webChromeClient = WebChromeClient()

        // client
        webView.webViewClient = object : WebViewClient() {
            // The loading overlay is looked up under the WebView. It is shown when a page starts
            // and hidden at whichever of commit-visible or finished comes first.
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                view?.findViewById<FrameLayout>(R.id.loading_frameLayout)?.isVisible = true
            }

            override fun onPageCommitVisible(view: WebView?, url: String?) {
                super.onPageCommitVisible(view, url)
                view?.findViewById<FrameLayout>(R.id.loading_frameLayout)?.isVisible = false
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                view?.findViewById<FrameLayout>(R.id.loading_frameLayout)?.isVisible = false
            }

            // The request-based overload is called from API 24 and the string one on older
            // versions; both defer to the private helper so the rules live in one place.
            @TargetApi(Build.VERSION_CODES.N)
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                return shouldOverrideUrlLoading(
                    request?.url?.toString()
                )
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                return shouldOverrideUrlLoading(
                    url
                )
            }
        }

        urlString?.let { webView.loadUrl(it) }
    }

    /**
     * Returns true to keep the WebView from loading the url and false to let it load. Empty urls
     * and Play Store links are swallowed without opening anything. Any url not starting with http,
     * such as tel:123, is sent as an ACTION_VIEW intent only when queryIntentActivities finds at
     * least one handler, and it is consumed either way.
     */
    private fun shouldOverrideUrlLoading(url: String?): Boolean {
        if (url.isNullOrEmpty()) return true

        if (url.startsWith("https://play.google.com") || url.startsWith("market://details")) {
            return true
        }

        // app or 3rd Party App
        if (!url.startsWith("http") && !url.startsWith("https")) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            val packageManager = context?.packageManager
            val list = packageManager?.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY)
            (list?.size?:0).takeIf { it > 0 }?.let {
                startActivity(intent)
            }
            return true
        }

        return false
    }

    /**
     * Always consumes the back press. A visible loading overlay is hidden first, then WebView
     * history is walked back, and only when no history is left does the fragment pop and fire
     * popCallback.
     */
    override fun onBackPressedSupport(): Boolean {
        val loadingLayout = requireView().findViewById<FrameLayout>(R.id.loading_frameLayout)

        if (loadingLayout.visibility == View.VISIBLE) {
            requireView().findViewById<FrameLayout>(R.id.loading_frameLayout).visibility = View.GONE
        } else {
            if (requireView().findViewById<WebView>(R.id.webview).canGoBack()) {
                requireView().findViewById<WebView>(R.id.webview).goBack()
            } else {
                pop()
                popCallback?.invoke()
            }
        }
        return true
    }

    fun hideToolbar() {
        toolbarVisibility = View.GONE
    }
}
