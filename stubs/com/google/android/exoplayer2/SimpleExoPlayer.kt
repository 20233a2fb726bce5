// Stand-in for ExoPlayer's SimpleExoPlayer: plays the prepared sources in turn on Android's MediaPlayer.
package com.google.android.exoplayer2

import android.content.Context
import android.media.MediaPlayer
import android.util.Log
import android.view.SurfaceHolder
import com.google.android.exoplayer2.source.ConcatenatingMediaSource
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.MediaSource

/**
 * Plays the ExtractorMediaSources of a possibly nested concatenation in turn on Android's
 * MediaPlayer, holding seeks and play/pause until the item is prepared; unlike ExoPlayer, errors
 * are only logged and other source types play nothing.
 */
class SimpleExoPlayer internal constructor(private val context: Context) {

    private var mediaPlayer: MediaPlayer? = null
    private var playlist: List<ExtractorMediaSource> = emptyList()
    private var index = 0
    private var prepared = false
    private var pendingSeekMs = -1L
    private var surfaceHolder: SurfaceHolder? = null

    private val surfaceCallback = object : SurfaceHolder.Callback {
        override fun surfaceCreated(holder: SurfaceHolder) {
            mediaPlayer?.setDisplay(holder)
        }

        override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

        override fun surfaceDestroyed(holder: SurfaceHolder) {
            mediaPlayer?.setDisplay(null)
        }
    }

    /** Plays as soon as the media is ready while true; pauses while false. */
    var playWhenReady = false
        set(value) {
            field = value
            applyPlayWhenReady()
        }

    val currentPosition: Long
        get() = mediaPlayer?.takeIf { prepared }?.currentPosition?.toLong() ?: pendingSeekMs.coerceAtLeast(0L)

    fun prepare(mediaSource: MediaSource) {
        playlist = flatten(mediaSource)
        index = 0
        open()
    }

    fun seekTo(positionMs: Long) {
        val player = mediaPlayer
        if (player != null && prepared) player.seekTo(positionMs.toInt()) else pendingSeekMs = positionMs
    }

    fun release() {
        surfaceHolder?.removeCallback(surfaceCallback)
        surfaceHolder = null
        mediaPlayer?.release()
        mediaPlayer = null
        prepared = false
    }

    internal fun setVideoSurfaceHolder(holder: SurfaceHolder?) {
        surfaceHolder?.removeCallback(surfaceCallback)
        surfaceHolder = holder
        holder?.addCallback(surfaceCallback)
        mediaPlayer?.setDisplay(holder?.takeIf { it.surface?.isValid == true })
    }

    private fun flatten(source: MediaSource): List<ExtractorMediaSource> = when (source) {
        is ExtractorMediaSource -> listOf(source)
        is ConcatenatingMediaSource -> source.mediaSources.flatMap { flatten(it) }
        else -> emptyList()
    }

    private fun open() {
        mediaPlayer?.release()
        mediaPlayer = null
        prepared = false
        val source = playlist.getOrNull(index) ?: return
        val player = MediaPlayer()
        mediaPlayer = player
        player.setOnPreparedListener {
            prepared = true
            if (pendingSeekMs >= 0) {
                it.seekTo(pendingSeekMs.toInt())
                pendingSeekMs = -1L
            }
            applyPlayWhenReady()
        }
        // A new MediaPlayer is opened per item, leaving a gap ExoPlayer would not, and after the
        // last item nothing more happens.
        player.setOnCompletionListener {
            if (index + 1 < playlist.size) {
                index++
                open()
            }
        }
        player.setOnErrorListener { _, what, extra ->
            Log.w(TAG, "playback error $what/$extra for ${source.uri}")
            true
        }
        try {
            player.setDataSource(source.dataSourceFactory.context, source.uri,
                mapOf("User-Agent" to source.dataSourceFactory.userAgent))
            surfaceHolder?.takeIf { it.surface?.isValid == true }?.let { player.setDisplay(it) }
            player.prepareAsync()
        } catch (e: Exception) {
            Log.w(TAG, "cannot open ${source.uri}", e)
        }
    }

    private fun applyPlayWhenReady() {
        val player = mediaPlayer ?: return
        if (!prepared) return
        if (playWhenReady && !player.isPlaying) player.start()
        if (!playWhenReady && player.isPlaying) player.pause()
    }

    private companion object {
        const val TAG = "SimpleExoPlayer"
    }
}
