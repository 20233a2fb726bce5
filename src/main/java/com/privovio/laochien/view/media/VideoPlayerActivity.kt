/*
 * Plays a video by loading a URL from the view model into a WebView. The WebView is sized to a
 * 16:9 box across the screen width in portrait and to the full screen height in landscape.
 * onCreate wires the back button, builds the view model from the intent's id extra, configures the
 * WebView, then subscribes to the URL and loading streams in bindData. onConfigurationChanged
 * switches between the two layouts, also toggling the toolbar and the window's fullscreen flags.
 */
package com.privovio.laochien.view.media

import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ImageButton
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import com.privovio.laochien.R
import com.privovio.laochien.view.custom.ToolBar
import com.privovio.laochien.viewModel.VideoPlayViewModel
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

class VideoPlayerActivity : AppCompatActivity() {
    companion object {
        /**
         * Intent extra key carrying the video id as a Long; a missing extra reads as 0.
         */
        const val VIDEO_URL_ID = "url_id"
        /**
         * Width and height terms of the 16:9 ratio used to size the WebView from the screen width.
         */
        const val YOUTUBE_VIDEO_WIDTH: Int = 16
        const val YOUTUBE_VIDEO_HEIGHT: Int = 9
    }

    private lateinit var viewModel: VideoPlayViewModel

    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_player)

        val videoId = intent.getLongExtra(VIDEO_URL_ID, 0)
        val toolBar = findViewById<ToolBar>(R.id.toolBar_player)
        val backButton = toolBar.findViewById<ImageButton>(R.id.back_button)
        backButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                this@VideoPlayerActivity.finish()
            }
        })


        viewModel = VideoPlayViewModel(videoId, application)

        val dm = DisplayMetrics()
        this.windowManager.defaultDisplay.getMetrics(dm)
        // Multiplies before dividing so little precision is lost: a 1080 px width gives 1080 * 9 /
        // 16 = 9720 / 16 = 607 px after integer truncation.
        findViewById<WebView>(R.id.webView).layoutParams.height = dm.widthPixels * YOUTUBE_VIDEO_HEIGHT / YOUTUBE_VIDEO_WIDTH

        // Consuming only ACTION_MOVE blocks dragging or scrolling the page, while down and up
        // events still pass through so taps reach the page.
        findViewById<WebView>(R.id.webView).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                return event.action == MotionEvent.ACTION_MOVE
            }
        })

        // Returning true consumes every long press, so the WebView's own long-press handling never
        // runs.
        findViewById<WebView>(R.id.webView).setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View?): Boolean {
                return true
            }
        })
        // The page needs a chrome client and JavaScript to run its scripts; overview mode plus a
        // wide viewport scale the page to the view's width.
        findViewById<WebView>(R.id.webView).webChromeClient = WebChromeClient()
        findViewById<WebView>(R.id.webView).settings.javaScriptEnabled = true
        findViewById<WebView>(R.id.webView).settings.loadWithOverviewMode = true
        findViewById<WebView>(R.id.webView).settings.useWideViewPort = true
        findViewById<WebView>(R.id.webView).setBackgroundColor(Color.BLACK)

        // Visible from the start until the view model's loading stream emits a new visibility.
        findViewById<ProgressBar>(R.id.processBar).visibility = View.VISIBLE

        bindData()
    }

    private fun bindData() {
        // Each emitted URL loads into the same WebView, replacing whatever page was shown.
        viewModel.getMediaUrl()
            .subscribe { url ->
                findViewById<WebView>(R.id.webView).loadUrl(url)
            }
            .addTo(disposables)

        viewModel.getLoadingLabelVisibility()
            .subscribe { loadingLabelVisibility ->
                findViewById<ProgressBar>(R.id.processBar).visibility = loadingLabelVisibility
            }
            .addTo(disposables)
    }

    override fun onDestroy() {
        // Disposing before the views go away stops late emissions from touching the WebView or
        // progress bar.
        disposables.clear()
        super.onDestroy()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Only landscape and portrait are handled; any other orientation value leaves the layout
        // unchanged.
        when(newConfig.orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> {
                findViewById<ToolBar>(R.id.toolBar_player).visibility = View.GONE
                val dm = DisplayMetrics()
                this.windowManager.defaultDisplay.getMetrics(dm)
                // In landscape the toolbar is hidden and the WebView takes the full screen height
                // reported after rotation.
                findViewById<WebView>(R.id.webView).layoutParams.height = dm.heightPixels
                window.apply {
                    // Fullscreen is added and the force-not-fullscreen flag cleared together,
                    // since the two contradict each other; portrait reverses both.
                    addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                    clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
                }
            }

            Configuration.ORIENTATION_PORTRAIT -> {
                findViewById<ToolBar>(R.id.toolBar_player).visibility = View.VISIBLE

                val dm = DisplayMetrics()
                this.windowManager.defaultDisplay.getMetrics(dm)
                // Same 16:9 sizing as onCreate, now using the width measured after rotating back
                // to portrait.
                findViewById<WebView>(R.id.webView).layoutParams.height = dm.widthPixels * YOUTUBE_VIDEO_HEIGHT / YOUTUBE_VIDEO_WIDTH
                window.apply {
                    addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
                    clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                }
            }
        }

    }
}
