// Stand-in for the maker's absent remoteconfig_library: the fetch result callback.
package com.privovio.remoteconfig_library.callback

import com.privovio.remoteconfig_library.util.FirebaseGetConfig
import com.privovio.remoteconfig_library.variable.AppConfig

interface OnFetchAndActivate {

    fun onSuccess(newConfig: AppConfig)

    fun onFailed(error: FirebaseGetConfig.Error, exception: Exception?, oldConfig: AppConfig?)
}
