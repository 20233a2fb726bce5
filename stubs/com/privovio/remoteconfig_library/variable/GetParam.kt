// Stand-in for the maker's absent remoteconfig_library: what the app asks the config for.
package com.privovio.remoteconfig_library.variable

data class GetParam(
    val codeVersion: Int,
    val customRemoteConfigSetting: CustomRemoteConfigSetting
)
