// Stand-in for the maker's absent remoteconfig_library: reads the app config from remote_config.json beside it instead of Firebase.
package com.privovio.remoteconfig_library.util

import android.app.Activity
import android.os.SystemClock
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.privovio.remoteconfig_library.callback.OnFetchAndActivate
import com.privovio.remoteconfig_library.variable.AppConfig
import com.privovio.remoteconfig_library.variable.GetParam
import org.json.JSONObject

object FirebaseGetConfig {

    enum class Error {
        NO_NETWORK, EXCEPTION, STATUS_ERROR
    }

    private const val CONFIG_FILE = "com/privovio/remoteconfig_library/remote_config.json"

    private var activeConfig: AppConfig? = null

    private var fetchedAt = 0L

    private var fetchedFrom: String? = null

    /**
     * A config read less than minimumFetchIntervalSeconds ago is reused; otherwise the file is read
     * again. A code version below minimumCodeVersion turns the status into APP_NEED_UPDATE.
     * The config published last is the file the system property "remoteconfig.file" names, else remote_config.json.
     */
    fun fetchAndActivate(activity: Activity, param: GetParam, callback: OnFetchAndActivate) {
        val cached = activeConfig
        val intervalMillis = param.customRemoteConfigSetting.minimumFetchIntervalSeconds * 1000
        val source = System.getProperty("remoteconfig.file")
        if (cached != null && source == fetchedFrom && SystemClock.elapsedRealtime() - fetchedAt < intervalMillis) {
            callback.onSuccess(cached)
            return
        }
        val json = try {
            val stream = source?.let { java.io.File(it).inputStream() } ?: javaClass.classLoader!!.getResourceAsStream(CONFIG_FILE)
                ?: throw IllegalStateException("$CONFIG_FILE is missing")
            JSONObject(stream.bufferedReader().use { it.readText() })
        } catch (exception: Exception) {
            callback.onFailed(Error.EXCEPTION, exception, cached)
            return
        }
        val status = AppConfig.Status.values().firstOrNull { it.name == json.optString("appStatus") }
        if (status == null) {
            callback.onFailed(Error.STATUS_ERROR, null, cached)
            return
        }
        val config = AppConfig(
            appStatus = if (param.codeVersion < json.optInt("minimumCodeVersion")) AppConfig.Status.APP_NEED_UPDATE else status,
            serverUrl = json.optString("serverUrl"),
            statusAnnouncement = json.optString("statusAnnouncement")
        )
        json.optJSONObject("parameters")?.let { parameters ->
            FirebaseRemoteConfig.getInstance().setDefaultsAsync(parameters.keys().asSequence().associateWith { parameters.get(it) })
        }
        activeConfig = config
        fetchedAt = SystemClock.elapsedRealtime()
        fetchedFrom = source
        callback.onSuccess(config)
    }
}
