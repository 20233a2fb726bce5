// Stand-in for ExoPlayer's ExtractorMediaSource: one media file at a uri.
package com.google.android.exoplayer2.source

import android.net.Uri
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory

class ExtractorMediaSource internal constructor(
    val uri: Uri,
    val dataSourceFactory: DefaultDataSourceFactory
) : MediaSource {

    class Factory(private val dataSourceFactory: DefaultDataSourceFactory) {
        fun createMediaSource(uri: Uri) = ExtractorMediaSource(uri, dataSourceFactory)
    }
}
