/*
 * Video detail screen. It reads the title, thumbnail url, video id and style from the launching
 * intent and draws the page with the thumbnail shown. It then asks MediaDataSource for a playable
 * url in lifecycleScope, so the request stops if the activity is destroyed. On success the video
 * plays in a VideoView and the thumbnail is hidden once playback is prepared; on failure a toast
 * appears and the thumbnail stays.
 */
package com.privovio.community.page.videodetail

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import android.widget.MediaController
import android.widget.TextView
import android.widget.Toast
import android.widget.VideoView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.privovio.community.R
import com.privovio.community.di.COMMUNITY_SHARED_PREFERENCES_NAME
import com.privovio.community.source.MediaDataSource
import com.privovio.community.style.video.VideoDetailStyle
import com.privovio.community.utils.CommunitySharedPreferences
import com.privovio.community.variable.User
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.android.ext.android.inject

/**
 * 影音內頁：取得播放網址後播放，載入前顯示縮圖
 */
class VideoDetailActivity : AppCompatActivity() {

    companion object {
        private const val TITLE_KEY = "community_video_title"
        private const val THUMBNAIL_KEY = "community_video_thumbnail_url"
        private const val VIDEO_ID_KEY = "community_video_id"
        private const val STYLE_KEY = "community_video_detail_style"

        /**
         * Writes the extras under the same keys that onCreate reads. The style goes in as a
         * Parcelable and comes back out through getParcelableExtra.
         */
        fun createIntent(
            context: Context,
            videoTitle: String,
            videoThumbnailUrl: String?,
            videoId: Long,
            detailStyle: VideoDetailStyle
        ): Intent = Intent(context, VideoDetailActivity::class.java)
            .putExtra(TITLE_KEY, videoTitle)
            .putExtra(THUMBNAIL_KEY, videoThumbnailUrl)
            .putExtra(VIDEO_ID_KEY, videoId)
            .putExtra(STYLE_KEY, detailStyle)
    }

    /**
     * Both dependencies are resolved by Koin on first use, which happens in onCreate.
     */
    private val mediaDataSource: MediaDataSource by inject()
    private val sharedPreferences: CommunitySharedPreferences by inject(COMMUNITY_SHARED_PREFERENCES_NAME)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.community_activity_video_detail)
        // Without a style extra, the default VideoDetailStyle is used.
        val style = intent.getParcelableExtra<VideoDetailStyle>(STYLE_KEY) ?: VideoDetailStyle()
        window.decorView.setBackgroundColor(ContextCompat.getColor(this, style.backgroundColor))
        findViewById<Toolbar>(R.id.video_detail_toolbar).run {
            setNavigationIcon(style.backIcon)
            // The toolbar's back icon just finishes the activity.
            setNavigationOnClickListener { finish() }
        }
        findViewById<TextView>(R.id.video_title_textView).run {
            text = intent.getStringExtra(TITLE_KEY)
            setTextColor(ContextCompat.getColor(context, style.titleTextColor))
        }
        val thumbnail = findViewById<ImageView>(R.id.video_thumbnail_imageView)
        Glide.with(this).load(intent.getStringExtra(THUMBNAIL_KEY)).centerCrop().into(thumbnail)
        // Without an id extra, -1 is passed on to getMediaUrl.
        val videoId = intent.getLongExtra(VIDEO_ID_KEY, -1L)
        lifecycleScope.launch {
            val apiParam = User.Builder().build(sharedPreferences).toMemberApiParam()
            mediaDataSource.getMediaUrl(apiParam, videoId) { result ->
                withContext(Dispatchers.Main) {
                    // This runs on the main thread because of the withContext above, so play can
                    // touch views and the toast can show.
                    result.onSuccess { play(it, thumbnail) }.onFailure {
                        Toast.makeText(this@VideoDetailActivity, "影片載入失敗，請稍後再試", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }

    private fun play(url: String, thumbnail: ImageView) {
        findViewById<VideoView>(R.id.video_detail_videoView).run {
            // The media controller is anchored to the VideoView, so its play controls appear over
            // the video.
            setMediaController(MediaController(context).also { it.setAnchorView(this) })
            setVideoURI(Uri.parse(url))
            // The thumbnail stays until the player is prepared, so it covers the video area while
            // buffering.
            setOnPreparedListener { thumbnail.visibility = android.view.View.GONE }
            // Calling start before preparation makes VideoView begin playback once it is prepared.
            start()
        }
    }
}
