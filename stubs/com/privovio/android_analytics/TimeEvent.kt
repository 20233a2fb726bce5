// Stand-in for the maker's absent android_analytics library: an event timed from logEvent to logEndTimedEvent.
package com.privovio.android_analytics

abstract class TimeEvent {

    abstract fun getName(): String
}
