// Stand-in for the maker's absent android_analytics library: the top-level logEvent shortcut.
package com.privovio.android_analytics

fun logEvent(event: Event) {
    AnalyticAdapter.logEvent(event)
}
