/*
 * Handles incoming push messages. It gives the base service the user's auth token, guid, server
 * URL and app id, and stores each refreshed push token locally. Common notifications are routed by
 * whether the app is in the foreground. In the foreground, announcement and web-URL types become
 * in-app dialogs published through MainActivity's dialog subject. In the background, every common
 * notification becomes a system notification whose tap opens LaunchActivity.
 */
package com.privovio.laochien.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.ContextWrapper
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.TaskStackBuilder
import com.privovio.laochien.App
import com.privovio.laochien.R
import com.privovio.laochien.extension.getWebUrl
import com.privovio.laochien.utils.Constant
import com.privovio.laochien.utils.FirebaseTokenStoreImpl
import com.privovio.laochien.view.LaunchActivity
import com.privovio.laochien.view.MainActivity
import com.privovio.notify_library.callback.IGetUserData
import com.privovio.notify_library.fcm.CMoneyBaseMessagingService
import com.privovio.notify_library.util.NotificationClickCountUtil
import com.privovio.notify_library.variable.CommonNotification
import com.google.firebase.messaging.RemoteMessage
import android.liqi.com.library.cmoney.client.service.UserService

class LaoChienBaseMessagingService : CMoneyBaseMessagingService() {

    companion object {
        /**
         * The same ID is used to create the channel and to build each notification, so both must
         * stay identical.
         */
        private val channelID = "laoChien_channel_id"
        /**
         * The lazy delegate reads App.appContext on first use, when the first notification is
         * posted, rather than when the class loads.
         */
        private val channelName by lazy {
            val context = ContextWrapper(App.appContext)
            context.getString(R.string.app_name)
        }
    }

    /**
     * A null auth token or guid from UserService is passed on as an empty string.
     */
    override fun getUserData(): IGetUserData {
        return object : IGetUserData {
            override fun getAuthToken(): String = UserService.instance.authToken ?: ""
            override fun getGuid(): String = UserService.instance.guid ?: ""
            override fun getServerUrl(): String = Constant.serverUrl
            override fun getAppId(): Int = Constant.AppId
        }
    }

    override fun dealNewToken(newToken: String) {
        // The base handling runs first, and then the token is also saved through
        // FirebaseTokenStoreImpl.
        super.dealNewToken(newToken)
        val tokenStore = FirebaseTokenStoreImpl(this)
        tokenStore.save(newToken)
    }

    override fun dealWithCommonNotification(notification: CommonNotification, message: RemoteMessage) {
        // The `== true` check treats a relay that has not emitted yet (null) the same as being in
        // the background.
        val isAppInForeground = App.isAppInForeground.value == true
        if (isAppInForeground) {
            // Target type 0, and any type that matches no branch below, shows nothing while the
            // app is in the foreground.
            if (notification.commonTargetType != 0) {
                when (notification.commonTargetType) {
                    CommonTargetType.DOC_NO.value,
                    CommonTargetType.ROOM_ID.value -> {
                        // these types show nothing while the app is in the foreground
                    }
                    CommonTargetType.ANNOUNCEMENT.value -> showAnnouncement(notification)
                    CommonTargetType.WEB_URL.value -> showWebUrl(notification)
                }
            }
        } else {
            // The message data becomes an intent, and its target is forced to LaunchActivity so a
            // tap always enters through the launch screen.
            val intent = message.toIntent()
            intent.setClass(applicationContext, LaunchActivity::class.java)
            NotificationClickCountUtil.addSnExtraValue(intent, notification, Constant.AppId)
            // Request code 0 with FLAG_UPDATE_CURRENT means a matching pending intent is reused
            // and its extras are replaced by the newest notification's.
            TaskStackBuilder.create(this).run {
                addNextIntentWithParentStack(intent)
                getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT)
            }
                    ?.run {
                        sendNotification(notification.title, notification.message, this)
                    }
        }
    }

    private fun showAnnouncement(notification: CommonNotification) {
        val isAppInForeground = App.isAppInForeground.value == true
        if (isAppInForeground) {
            // An announcement gets a single confirm button with no action attached.
            val data = MainActivity.DialogData().apply {
                title = notification.title
                message = notification.message
                positiveBtnText = getString(R.string.confirm)
            }
            MainActivity.notifyDialogDataSender.onNext(data)
        }
    }

    private fun showWebUrl(notification: CommonNotification) {
        // A notification without a web URL is dropped silently.
        val webUrl = notification.getWebUrl() ?: return
        val isAppInForeground = App.isAppInForeground.value == true
        if (isAppInForeground) {
            val data = MainActivity.DialogData().apply {
                title = notification.title
                message = notification.message
                positiveBtnText = getString(R.string.confirm)
                // Confirming publishes the URL on App.redirectURLSubject. The cancel action does
                // nothing.
                positiveAction = {
                    App.redirectURLSubject.onNext(webUrl)
                }
                negativeBtnText = getString(R.string.cancel)
                negativeAction = {
                }
            }
            MainActivity.notifyDialogDataSender.onNext(data)
        }
    }

    /**
     * The only call here uses the default isTextExpandable = false, so the message is always set
     * as plain content text.
     */
    private fun sendNotification(title: String, message: String, pendingIntent: PendingIntent, isTextExpandable: Boolean = false) {
        val notificationManger = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Creating a channel whose ID already exists does not create a second channel. That makes
        // it acceptable to run this on every call on Android O and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val mChannel = NotificationChannel(channelID, channelName, NotificationManager.IMPORTANCE_HIGH)
            mChannel.setShowBadge(false)
            mChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            notificationManger.createNotificationChannel(mChannel)
        }

        NotificationCompat.Builder(this, channelID)
                .setSmallIcon(R.drawable.ic_app_logo)
                .setContentTitle(title)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .also { builder ->
                    if (isTextExpandable) {
                        builder.setStyle(NotificationCompat.BigTextStyle().bigText(message))
                    } else {
                        builder.setContentText(message)
                    }
                }.run {
                    // The fixed ID 0 means each new notification replaces the one currently shown.
                    notificationManger.notify(0, build())
                }
    }
}
