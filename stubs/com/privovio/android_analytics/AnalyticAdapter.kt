// Stand-in for the maker's absent android_analytics library: records events in the log instead of sending them to Flurry.
package com.privovio.android_analytics

import android.content.Context
import android.os.SystemClock
import android.util.Log

object AnalyticAdapter {

    private const val TAG = "AnalyticAdapter"

    private var initParam: FlurryInitParam? = null

    private val timedEventStarts = mutableMapOf<String, Long>()

    /**
     * The stand-in sends nothing to Flurry, so initFlurryAgent only decides whether these
     * settings replace the ones already given.
     */
    fun init(context: Context, flurryInitParam: FlurryInitParam, initFlurryAgent: Boolean = true) {
        if (initFlurryAgent || initParam == null) {
            initParam = flurryInitParam
        }
    }

    fun logEvent(event: Event) {
        logEvent(event.getName(), event.parameters, timed = false, withExtension = false)
    }

    fun logEvent(event: TimeEvent) {
        logEvent(event.getName(), null, timed = true, withExtension = false)
    }

    fun logEvent(name: String, params: Map<String, String>?, timed: Boolean, withExtension: Boolean) {
        if (timed) {
            timedEventStarts[name] = SystemClock.elapsedRealtime()
        }
        record("$name ${params.orEmpty()}${if (timed) " (timed)" else ""}")
    }

    fun logEndTimedEvent(event: TimeEvent) {
        val start = timedEventStarts.remove(event.getName()) ?: return
        record("${event.getName()} ended after ${SystemClock.elapsedRealtime() - start} ms")
    }

    private fun record(message: String) {
        val param = initParam ?: return
        if (param.enableLog) {
            Log.println(param.logLevel, TAG, message)
        }
    }
}
