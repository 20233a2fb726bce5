/*
 * Keeps a single VideoView, attached inside the video container of the row it plays. A scroll
 * listener calls playTarget each time scrolling stops, and resumePlayer calls it on demand.
 * playTarget asks the detector for the target row and releases the old player when the target
 * changed, then attaches a new looping VideoView. Without a detector nothing plays, and both
 * setDetect(null) and onDestroy release the player.
 */
package com.privovio.community.page.forum

import android.content.Context
import android.net.Uri
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.VideoView
import androidx.recyclerview.widget.RecyclerView
import com.privovio.community.R
import com.privovio.community.model.forum.IVideoPlayTargetDetector
import com.privovio.community.variable.forum.post.ForumPost

/**
 * 討論區影片自動播放：列表停止捲動時，播放最靠近畫面中央的影音貼文，同時只播一部
 */
class ForumPlayVideo(private val context: Context) {

    private var detector: IVideoPlayTargetDetector<ForumPost>? = null
    private var videoView: VideoView? = null
    /**
     * Row of the current VideoView, or NO_POSITION when nothing is playing. playTarget uses it to
     * avoid restarting the same row.
     */
    private var playingPosition = RecyclerView.NO_POSITION

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) playTarget()
        }
    }

    fun setDetect(detector: IVideoPlayTargetDetector<ForumPost>?) {
        this.detector = detector
        if (detector == null) releasePlayer()
    }

    fun addViewEventListener(recyclerView: RecyclerView) {
        // Removing the listener first keeps a repeated call from registering it twice.
        recyclerView.removeOnScrollListener(scrollListener)
        recyclerView.addOnScrollListener(scrollListener)
    }

    fun resumePlayer() {
        playTarget()
    }

    fun releasePlayer() {
        videoView?.run {
            stopPlayback()
            (parent as? ViewGroup)?.removeView(this)
        }
        videoView = null
        playingPosition = RecyclerView.NO_POSITION
    }

    fun onDestroy() {
        releasePlayer()
        detector = null
    }

    /**
     * At the end of the list the last row is the target; otherwise the detector picks the row.
     */
    private fun playTarget() {
        val detector = detector ?: return
        // canScrollVertically(1) is false when the list cannot move further down, which marks the
        // end of the list.
        val target = detector.getTargetPosition(!detector.recyclerViewCanScrollVertically(1))
        // If the target is the same row, the current video keeps running untouched.
        if (target == playingPosition) return
        // The old video stops before the checks below, so a target without a playable video leaves
        // nothing playing.
        releasePlayer()
        if (target < 0 || !detector.isIndexAvailable(target)) return
        val post = detector.getData(target)
        if (!detector.isDataNeedToPlay(post)) return
        val url = post.message.video?.videoUrl ?: return
        // Converts the adapter position to a child index; for example, first visible 3 and target
        // 5 give child 2. A missing child or a missing container means nothing plays.
        val container = detector.getViewChildAt(target - detector.getFirstVisiblePosition())
            ?.findViewById<FrameLayout>(R.id.video_play_container_frameLayout) ?: return
        videoView = VideoView(context).apply {
            container.addView(this, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            setVideoURI(Uri.parse(url))
            setOnPreparedListener { it.isLooping = true }
            start()
        }
        playingPosition = target
    }
}
