// Stand-in for the maker's absent notify_library: the push service base that turns a message into a CommonNotification.
package com.privovio.notify_library.fcm

import com.privovio.android_backend.request.MemberApiParam
import com.privovio.notify_library.callback.IGetUserData
import com.privovio.notify_library.util.NotifyServer
import com.privovio.notify_library.variable.CommonNotification
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

abstract class CMoneyBaseMessagingService : FirebaseMessagingService() {

    abstract fun getUserData(): IGetUserData

    abstract fun dealWithCommonNotification(notification: CommonNotification, message: RemoteMessage)

    override fun onNewToken(token: String) {
        dealNewToken(token)
    }

    /**
     * Reports the arrival when the message carries a push number, then hands it to the subclass.
     */
    override fun onMessageReceived(message: RemoteMessage) {
        val notification = CommonNotification(message.toIntent())
        val userData = getUserData()
        val pushToken = NotifyServer.pushToken(this)
        notification.sn?.let { sn ->
            NotifyServer.send(userData.getServerUrl()) {
                addArriveCount(userData.getAppId(), sn, pushToken, notification.targetType,
                    notification.commonTargetType, notification.title, notification.message)
            }
        }
        dealWithCommonNotification(notification, message)
    }

    /**
     * Keeps the token and registers it as a member token when signed in, or as a guest token.
     */
    open fun dealNewToken(newToken: String) {
        NotifyServer.savePushToken(this, newToken)
        val userData = getUserData()
        val guid = userData.getGuid()
        val authToken = userData.getAuthToken()
        NotifyServer.send(userData.getServerUrl()) {
            if (guid.isNotEmpty() && authToken.isNotEmpty()) {
                addMemberToken(MemberApiParam(userData.getAppId(), guid, authToken), newToken)
            } else {
                addGuestToken(userData.getAppId(), newToken)
            }
        }
    }
}
