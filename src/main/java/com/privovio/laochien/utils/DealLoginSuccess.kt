/*
 * Handles a successful login from the login library, and only when the context is a
 * FragmentActivity. It stores the account in the user service, tags crash reports and analytics
 * with the member's identity and tier, refreshes remote config, and sets up caches, file paths,
 * filter settings and the socket endpoint. Last, it posts to the main thread to observe that
 * activity's lifecycle, open the preload screen and finish the activity. The class carries no
 * parcelled state, so it can be passed between screens and recreated empty.
 */
package com.privovio.laochien.utils

import android.content.Context
import android.content.Intent
import android.liqi.com.library.cmoney.client.model.SavedAccount
import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.cmoney.client.service.WebSocketService
import android.liqi.com.library.utility.StorageCacheManager
import android.os.Handler
import android.os.Parcel
import android.os.Parcelable
import android.util.Log

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import com.privovio.laochien.view.PreLoadDataActivity
import com.privovio.loginlibrary.module.callback.IDealLoginSuccess
import com.privovio.loginlibrary.module.variable.LoginResultInfo
import com.privovio.loginlibrary.module.variable.loginlibraryenum.AuthType
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

import io.reactivex.disposables.CompositeDisposable

import timber.log.Timber

class DealLoginSuccess() : IDealLoginSuccess, Parcelable, LifecycleObserver {

    override fun dealLoginSuccess(context: Context, loginResultInfo: LoginResultInfo) {
        // Any other context is ignored and nothing is saved. This check is also what lets the
        // posted block use lifecycle and finish().
        if (context !is FragmentActivity) return
        UserService.getInstance().setCMLoginLibrarySuccess(
            loginResultInfo.toSavedAccount()
        )
        // Crash reports are keyed by guid plus auth type, so the same member logging in with
        // different auth types shows up as separate users.
        val userId = loginResultInfo.memberGuid + "_" + loginResultInfo.authType
        FirebaseCrashlytics.getInstance().setUserId(userId)

        // This when has no else branch, so a new AuthType value stops compilation here until it is
        // mapped; UNKNOWN is counted as free.
        val identifier = when (loginResultInfo.authType) {
            AuthType.FREE, AuthType.UNKNOWN -> IDENTIFIER_FREE
            AuthType.MOBILE -> IDENTIFIER_APP_VIP
            AuthType.COMPUTER -> IDENTIFIER_COMPUTER_VIP
        }
        FirebaseAnalytics.getInstance(context)
            .setUserProperty(FIREBASE_USER_PROPERTY_IDENTIFIER_KEY, identifier)
        // The second property reduces the tier to two values: either VIP identifier gives YES and
        // free gives NO.
        val vip = when (identifier) {
            IDENTIFIER_APP_VIP, IDENTIFIER_COMPUTER_VIP -> IDENTIFIER_ALL_VIP_YES
            else -> IDENTIFIER_ALL_VIP_NO
        }
        FirebaseAnalytics.getInstance(context)
            .setUserProperty(FIREBASE_USER_PROPERTY_IDENTIFIER_VIP_KEY, vip)

        //firebase 重撈
        FirebaseRemoteConfig.getInstance().fetch(0)
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    // fetch(0) asks for values with no cache age, and they take effect only after
                    // activate(). A failed fetch only logs, and the previously active values stay
                    // in use.
                    FirebaseRemoteConfig.getInstance().activate()
                } else {
                    Log.e("", "dealLoginSuccess: firebase remote config refresh fail.")
                }
            }
        //config cache
        StorageCacheManager.configureCache(
            context.applicationContext,
            loginResultInfo.memberGuid
        )
        //config存储路径
        FileStoreHelper.initPath(context.applicationContext)
        ConditionFilterHelper.getInstance().initSetting()


        if (Constant.Debug.isUseTestAuth) {
            //切换服务器环境
            WebSocketService.config("wss://www.socket.example:8088/")
        } else {
            //切换服务器环境
            WebSocketService.config("wss://www.socket.example:8088/")
        }

        // Posted to the main looper, so the observer registration, navigation and finish run on
        // the UI thread even if the callback arrives on another thread.
        Handler(context.getMainLooper()).post {
            // Registering here ties this instance to the login activity, so its ON_DESTROY handler
            // runs when the finish() below tears that activity down.
            context.lifecycle.addObserver(this)
            context.startActivity(Intent(context, PreLoadDataActivity::class.java))
            context.finish()
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        Timber.e("onDestroy")
        // clear() disposes the held subscriptions but, unlike dispose(), leaves the container
        // usable for new ones.
        disposables.clear()
    }

    val disposables = CompositeDisposable()

    /**
     * The parcel carries nothing, so restoring just builds a fresh instance; writeToParcel below
     * writes nothing to match.
     */
    constructor(source: Parcel) : this()

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = Unit

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DealLoginSuccess> =
            object : Parcelable.Creator<DealLoginSuccess> {
                override fun createFromParcel(source: Parcel): DealLoginSuccess =
                    DealLoginSuccess(source)

                override fun newArray(size: Int): Array<DealLoginSuccess?> = arrayOfNulls(size)
            }
    }
}

private const val IDENTIFIER_APP_VIP = "inappvip"

/**
 * Public analytics property keys; the values stored under them are the private identifier strings
 * in this file.
 */
const val FIREBASE_USER_PROPERTY_IDENTIFIER_KEY = "identifier"

private const val IDENTIFIER_COMPUTER_VIP = "cmvip"

private const val IDENTIFIER_ALL_VIP_YES = "YES"

private const val IDENTIFIER_ALL_VIP_NO = "NO"

const val FIREBASE_USER_PROPERTY_IDENTIFIER_VIP_KEY = "identifier_vip"

private const val IDENTIFIER_FREE = "free"

/**
 * Takes account, guid and token from the login result. The second and third constructor arguments
 * are fixed to null and false rather than read from it.
 */
fun LoginResultInfo.toSavedAccount(): SavedAccount {
    return SavedAccount(account, null, false, memberGuid, authToken)
}
