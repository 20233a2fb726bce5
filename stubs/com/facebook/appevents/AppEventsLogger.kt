// Stand-in for Facebook's AppEventsLogger: Facebook's app-event service is not rebuilt; activations go to the log.
package com.facebook.appevents

import android.app.Application
import android.util.Log

class AppEventsLogger private constructor() {
    companion object {
        @JvmStatic
        fun activateApp(application: Application) {
            Log.d("AppEventsLogger", "activateApp ${application.packageName}")
        }
    }
}
