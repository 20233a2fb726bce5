// Stand-in for the maker's absent remoteconfig_library: how long a fetched config is reused.
package com.privovio.remoteconfig_library.variable

data class CustomRemoteConfigSetting(val minimumFetchIntervalSeconds: Long)
