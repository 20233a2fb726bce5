// Stand-in for ExoPlayer's DefaultDataSourceFactory: where media is read from, and the user agent sent with it.
package com.google.android.exoplayer2.upstream

import android.content.Context

class DefaultDataSourceFactory(context: Context, val userAgent: String) {
    val context: Context = context.applicationContext
}
