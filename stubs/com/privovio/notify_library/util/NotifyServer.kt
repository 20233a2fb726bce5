// Stand-in for the maker's absent notify_library: sends its counts and tokens through android_backend's NotificationService.
package com.privovio.notify_library.util

import android.content.Context
import android.util.Log
import com.privovio.android_backend.service.notification.NotificationService
import com.privovio.android_backend.service.notification.NotificationServiceImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

internal object NotifyServer {

    private const val TAG = "NotifyServer"

    private const val PREFERENCES = "notify_library"

    private const val KEY_PUSH_TOKEN = "push_token"

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun savePushToken(context: Context, token: String) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(KEY_PUSH_TOKEN, token).apply()
    }

    fun pushToken(context: Context): String =
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(KEY_PUSH_TOKEN, null).orEmpty()

    /**
     * Runs call against the server at serverUrl in the background; a failure is only logged.
     */
    fun send(serverUrl: String, call: suspend NotificationServiceImpl.() -> Result<*>) {
        val service = Retrofit.Builder()
            .baseUrl(if (serverUrl.endsWith("/")) serverUrl else "$serverUrl/")
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(NotificationService::class.java)
        scope.launch {
            NotificationServiceImpl(service).call().onFailure { Log.w(TAG, "notification request failed", it) }
        }
    }
}
