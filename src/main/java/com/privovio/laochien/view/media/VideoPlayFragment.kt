/*
 * Plays a video with ExoPlayer from a URL supplied by the view model and resumes from a saved
 * breakpoint. onCreateView shows the loading bar. onActivityCreated builds the view model from the
 * media id argument and binds its streams, and the player is only created once both the URL and
 * the breakpoint have arrived. Pause and resume toggle playback. Becoming invisible saves the
 * current position and returns to portrait, and onDestroyView disposes the subscriptions and
 * releases the player.
 */
package com.privovio.laochien.view.media

import android.content.Context
import android.content.pm.ActivityInfo
import android.liqi.com.library.cmoney.client.service.UserService
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import com.privovio.laochien.R
import com.privovio.laochien.view.BaseFragment
import com.privovio.laochien.viewModel.VideoPlayViewModel
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ConcatenatingMediaSource
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.SimpleExoPlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.addTo

class VideoPlayFragment : BaseFragment() {
    /**
     * Assigned in onActivityCreated; onSupportInvisible reads it, so it must not run before that
     * point.
     */
    private lateinit var viewModel: VideoPlayViewModel

    private val disposables = CompositeDisposable()
    /**
     * Stays null until both view-model streams have emitted, so every lifecycle use goes through
     * ?. and does nothing before then.
     */
    private var exoPlayer: SimpleExoPlayer? = null

    companion object {
        fun newInstance() = VideoPlayFragment()
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val contentView = inflater.inflate(R.layout.fragment_video_play, container, false)

        setView(contentView)

        return contentView
    }

    private fun setView(contentView: View) {
        val loadingView = contentView.findViewById<ProgressBar>(R.id.processBar)
        loadingView.visibility = View.VISIBLE
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Media id comes from the fragment arguments and defaults to 0 when the key is absent; it
        // is passed as null when there are no arguments at all.
        viewModel = VideoPlayViewModel(
            arguments?.getLong("StorageKey:MEDIA_ID_KEY", 0),
            activity!!.application)

        view?.let { bindData(it) }
    }

    private fun bindData(contentView: View) {
        // combineLatest calls the lambda only after both sources have emitted, and again on any
        // later emission from either, building a fresh player and reassigning exoPlayer each time.
        Observables.combineLatest(viewModel.getMediaUrl(), viewModel.getLastVideoBreakPoint()) { url, breakPoint ->
            val player = ExoPlayerFactory.newSimpleInstance(contentView.context, DefaultTrackSelector())
            exoPlayer = player
            val simpleExoPlayerView = contentView.findViewById<SimpleExoPlayerView>(R.id.simpleExoPlayerView)
            simpleExoPlayerView.player = player
            // A single extractor source for the URL, wrapped in a concatenating source.
            player.prepare(ConcatenatingMediaSource(createMediaSouse(contentView.context, url)))
            // Seeks before starting so playback begins at the saved position, in the same
            // millisecond units that currentPosition reports when saving.
            player.seekTo(breakPoint)
            player.playWhenReady = true
        }
            .subscribe()
            .addTo(disposables)

        // The emitted values are view visibility constants and are applied directly to the
        // progress bar.
        viewModel.getLoadingLabelVisibility()
            .subscribe { loadingLabelVisibility ->
                contentView.findViewById<ProgressBar>(R.id.processBar).visibility = loadingLabelVisibility
            }
            .addTo(disposables)
    }

    private fun createMediaSouse(context: Context, videoPath: String): ExtractorMediaSource {
        val factory = DefaultDataSourceFactory(
            context,
            UserService.getInstance().guid ?: ""
        )
        val mediaSourceFactory = ExtractorMediaSource.Factory(factory)
        return mediaSourceFactory.createMediaSource(Uri.parse(videoPath))
    }

    override fun onPause() {
        super.onPause()
        exoPlayer?.playWhenReady = false
    }

    override fun onResume() {
        super.onResume()
        exoPlayer?.playWhenReady = true
    }

    override fun onSupportVisible() {
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR
        super.onSupportVisible()
    }

    override fun onSupportInvisible() {
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // Saves the position so the next bindData seeks to it; null is passed when no player was
        // ever created.
        viewModel.saveBreakPoint(exoPlayer?.currentPosition)
        super.onSupportInvisible()
    }

    override fun onDestroyView() {
        // Clearing first stops subscriptions from touching the view or player that are torn down
        // next.
        disposables.clear()

        exoPlayer?.let {
            it.release()
        }

        super.onDestroyView()
    }
}
