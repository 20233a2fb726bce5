// Stand-in for the maker's absent android_analytics library: the analytics session settings.
package com.privovio.android_analytics

import android.util.Log

data class FlurryInitParam(
    val captureUncaughtExceptions: Boolean = true,
    val enableLog: Boolean = true,
    val continueSessionMillis: Int = 10000,
    val logLevel: Int = Log.VERBOSE
)
