// Stand-in for the maker's absent remoteconfig_library: the app-wide settings read at start.
package com.privovio.remoteconfig_library.variable

data class AppConfig(
    val appStatus: Status,
    val serverUrl: String,
    val statusAnnouncement: String
) {
    enum class Status {
        APP_CAN_USE, APP_IS_UNDER_REVIEW, APP_NEED_UPDATE, APP_IS_IN_MAINTAIN
    }
}
