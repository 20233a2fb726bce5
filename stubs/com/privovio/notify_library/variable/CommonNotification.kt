// Stand-in for the maker's absent notify_library: a push payload read from intent extras.
package com.privovio.notify_library.variable

import android.content.Intent

/**
 * Reads the library's own extras (written by NotificationClickCountUtil.addSnExtraValue) and falls
 * back to the raw push data keys, so both a click intent and RemoteMessage.toIntent() work.
 * commonTargetType is 0 when the intent carries no push payload.
 */
class CommonNotification(intent: Intent) {

    val title: String = intent.read(EXTRA_TITLE, DATA_TITLE).orEmpty()

    val message: String = intent.read(EXTRA_MESSAGE, DATA_MESSAGE).orEmpty()

    val commonTargetType: Int = intent.read(EXTRA_COMMON_TARGET_TYPE, DATA_COMMON_TARGET_TYPE)?.toIntOrNull() ?: 0

    val commonParameter: String = intent.read(EXTRA_COMMON_PARAMETER, DATA_COMMON_PARAMETER).orEmpty()

    val targetType: Int = intent.read(EXTRA_TARGET_TYPE, DATA_TARGET_TYPE)?.toIntOrNull() ?: 0

    val sn: Int? = intent.read(EXTRA_SN, DATA_SN)?.toIntOrNull()

    private fun Intent.read(extraKey: String, dataKey: String): String? =
        getStringExtra(extraKey) ?: getStringExtra(dataKey)

    companion object {
        const val EXTRA_TITLE = "notify_library_title_key"
        const val EXTRA_MESSAGE = "notify_library_message_key"
        const val EXTRA_COMMON_TARGET_TYPE = "notify_library_common_target_type_key"
        const val EXTRA_COMMON_PARAMETER = "notify_library_common_parameter_key"
        const val EXTRA_TARGET_TYPE = "notify_library_target_type_key"
        const val EXTRA_SN = "notify_library_sn_key"
        const val EXTRA_APP_ID = "notify_library_app_id_key"

        private const val DATA_TITLE = "title"
        private const val DATA_MESSAGE = "message"
        private const val DATA_COMMON_TARGET_TYPE = "commonTargetType"
        private const val DATA_COMMON_PARAMETER = "commonParameter"
        private const val DATA_TARGET_TYPE = "targetType"
        private const val DATA_SN = "sn"
    }
}
