// Stand-in for the maker's absent notify_library: carries a push into its click intent and reports the click.
package com.privovio.notify_library.util

import android.app.Activity
import android.content.Intent
import com.privovio.notify_library.variable.CommonNotification

object NotificationClickCountUtil {

    fun addSnExtraValue(intent: Intent, notification: CommonNotification, appId: Int) {
        intent.putExtra(CommonNotification.EXTRA_TITLE, notification.title)
            .putExtra(CommonNotification.EXTRA_MESSAGE, notification.message)
            .putExtra(CommonNotification.EXTRA_COMMON_TARGET_TYPE, notification.commonTargetType.toString())
            .putExtra(CommonNotification.EXTRA_COMMON_PARAMETER, notification.commonParameter)
            .putExtra(CommonNotification.EXTRA_TARGET_TYPE, notification.targetType.toString())
            .putExtra(CommonNotification.EXTRA_APP_ID, appId)
        notification.sn?.let { intent.putExtra(CommonNotification.EXTRA_SN, it.toString()) }
    }

    /**
     * Reports one click for an intent that carries a push number, then drops the number so the
     * same intent is not counted twice.
     */
    fun dealSnExtraValue(activity: Activity, serverUrl: String, intent: Intent?) {
        intent ?: return
        val notification = CommonNotification(intent)
        val sn = notification.sn ?: return
        val appId = intent.getIntExtra(CommonNotification.EXTRA_APP_ID, 0)
        val pushToken = NotifyServer.pushToken(activity)
        NotifyServer.send(serverUrl) {
            addClickCount(appId, sn, pushToken, notification.targetType, notification.commonTargetType,
                notification.title, notification.message)
        }
        intent.removeExtra(CommonNotification.EXTRA_SN)
        intent.removeExtra("sn")
    }
}
