// Stand-in for ExoPlayer's SimpleExoPlayerView: a surface that shows the player's video; a tap pauses or resumes.
package com.google.android.exoplayer2.ui

import android.content.Context
import android.util.AttributeSet
import android.view.SurfaceView
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.android.exoplayer2.SimpleExoPlayer

class SimpleExoPlayerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val surfaceView = SurfaceView(context)

    var player: SimpleExoPlayer? = null
        set(value) {
            if (field === value) return
            field?.setVideoSurfaceHolder(null)
            field = value
            value?.setVideoSurfaceHolder(surfaceView.holder)
        }

    init {
        addView(surfaceView, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        // Here a tap flips playWhenReady, whereas ExoPlayer's view shows or hides its playback
        // controls on a tap.
        setOnClickListener { player?.let { it.playWhenReady = !it.playWhenReady } }
    }
}
