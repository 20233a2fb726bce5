/*
 * Passes each plain or timed event unchanged to AnalyticAdapter, and has a separate entry point
 * that forwards timed events to logEndTimedEvent.
 */
package com.privovio.community.flurry

import com.privovio.android_analytics.AnalyticAdapter
import com.privovio.android_analytics.Event
import com.privovio.android_analytics.TimeEvent

object LoggerAnalyticsAdapter {

    fun logEvent(event: Event) {
        AnalyticAdapter.logEvent(event)
    }

    fun logEvent(event: TimeEvent) {
        AnalyticAdapter.logEvent(event)
    }

    fun logEndTimeEvent(event: TimeEvent) {
        AnalyticAdapter.logEndTimedEvent(event)
    }
}
