// Stand-in for ExoPlayer's DefaultTrackSelector: the platform player picks the tracks itself, so this holds no choice.
package com.google.android.exoplayer2.trackselection

class DefaultTrackSelector
