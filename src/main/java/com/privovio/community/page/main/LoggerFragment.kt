/*
 * Base fragment that writes a debug log line for each lifecycle callback through Logger. When a
 * subclass supplies a duration, it also times how long the page is visible for analytics. onResume
 * starts the timed event with logEvent and onPause ends it with logEndTimeEvent. Each
 * resume-to-pause stretch therefore produces one start and end pair.
 */
package com.privovio.community.page.main

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.privovio.community.flurry.LoggerAnalyticsAdapter
import com.privovio.community.flurry.duration.Duration
import com.orhanobut.logger.Logger

abstract class LoggerFragment : BackPressFragment() {

    /**
     * Null by default, so no analytics event is sent; subclasses override it to opt in. The same
     * value is read for both the start and end calls, so it should not change between them.
     */
    open val duration: Duration? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Logger.d("Fragment OnCreateView")
        // Logs before delegating, so the view returned is exactly what BackPressFragment creates.
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Logger.d("Fragment OnViewCreated")
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        Logger.d("Fragment OnAttach")
    }

    override fun onDestroy() {
        super.onDestroy()
        Logger.d("Fragment OnDestroy")
    }

    override fun onStart() {
        super.onStart()
        Logger.d("Fragment OnStart")
    }

    override fun onPause() {
        super.onPause()
        Logger.d("Fragment OnPause")
        // Called after super.onPause, so the timed event ends once the fragment has finished
        // pausing.
        duration?.let { LoggerAnalyticsAdapter.logEndTimeEvent(it) }
    }

    override fun onResume() {
        super.onResume()
        Logger.d("Fragment OnResume")
        duration?.let { LoggerAnalyticsAdapter.logEvent(it) }
    }

    override fun onStop() {
        super.onStop()
        Logger.d("Fragment OnStop")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        Logger.d("Fragment OnDestroyView")
    }

    override fun onDetach() {
        super.onDetach()
        Logger.d("Fragment OnDetach")
    }
}
