// Stand-in for ExoPlayer's ConcatenatingMediaSource: sources played one after another.
package com.google.android.exoplayer2.source

class ConcatenatingMediaSource(vararg mediaSources: MediaSource) : MediaSource {
    val mediaSources: List<MediaSource> = mediaSources.toList()
}
