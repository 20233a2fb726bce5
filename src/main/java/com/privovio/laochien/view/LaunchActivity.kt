/*
 * Runs the launch screen: it stores the device's Firebase instance token in App.deviceToken,
 * records the notification that opened the app, then fetches remote config and either opens the
 * login library's screen or shows a dialog that closes the app. Control moves from the token
 * callback in onCreate to checkAppConfigAndLogin, then to startCMLoginPage or one of the dialog
 * methods. startCMLoginPage gathers the saved account, the style builders, a login event listener
 * and the dynamic-link lookups, then hands control to LoginLibraryMainActivity and finishes this
 * activity. Results leave this class only through App.deviceToken, App.dynamicLinkRouter and
 * App.redirectURLSubject.
 */
package com.privovio.laochien.view

import android.content.DialogInterface
import android.content.Intent
import android.liqi.com.library.cmoney.client.service.UserService
import android.net.Uri
import android.os.Bundle

import com.privovio.laochien.App
import com.privovio.laochien.R
import com.privovio.laochien.extension.webUrl
import com.privovio.laochien.model.DynamicLinkRouter
import com.privovio.laochien.service.CommonTargetType
import com.privovio.laochien.service.FlurryService
import com.privovio.laochien.utils.Constant
import com.privovio.laochien.utils.DealLoginSuccess
import com.privovio.laochien.utils.DialogHelper
import com.privovio.loginlibrary.module.log.LoginEvent
import com.privovio.loginlibrary.module.log.LoginEventListener
import com.privovio.loginlibrary.module.style.ButtonStyleSetting
import com.privovio.loginlibrary.module.style.ForgotPasswordStyleSetting
import com.privovio.loginlibrary.module.style.LoginStyleSetting
import com.privovio.loginlibrary.module.style.RegisterStyleSetting
import com.privovio.loginlibrary.module.style.VerifyCodeStyleSetting
import com.privovio.loginlibrary.module.variable.event.chinese.LoginChineseEvent
import com.privovio.loginlibrary.util.LoginHelper
import com.privovio.loginlibrary.util.LoginLibrarySharedPreferenceManager
import com.privovio.loginlibrary.view.base.LoginLibraryMainActivity
import com.privovio.notify_library.util.NotificationClickCountUtil
import com.privovio.notify_library.variable.CommonNotification
import com.privovio.remoteconfig_library.callback.OnFetchAndActivate
import com.privovio.remoteconfig_library.util.FirebaseGetConfig
import com.privovio.remoteconfig_library.variable.AppConfig
import com.privovio.remoteconfig_library.variable.CustomRemoteConfigSetting
import com.privovio.remoteconfig_library.variable.GetParam
import com.facebook.appevents.AppEventsLogger
import com.flurry.android.FlurryAgent
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.iid.FirebaseInstanceId

import io.reactivex.Observable
import io.reactivex.rxkotlin.addTo

/**
 * 開場自動導向CMoney會員登入畫面
 */
class LaunchActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_launch)
        // The completion listener runs whether or not the token fetch succeeded, so startup always
        // continues. On failure App.deviceToken keeps its previous value. The listener is not
        // tied to this activity's lifecycle, so it still runs if the activity stops before the
        // task completes. Once the activity is finishing or destroyed, only the token is kept.
        FirebaseInstanceId.getInstance().instanceId
                .addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        val result = task.result!!
                        val token = result.token
                        App.deviceToken = token
                    }
                    if (isFinishing || isDestroyed) return@addOnCompleteListener
                    // Reads the launching intent before the config fetch starts, so the
                    // notification is handled even when the config later blocks login.
                    NotificationClickCountUtil.dealSnExtraValue(this, Constant.serverUrl, intent)
                    // The click is logged here, ahead of the config check, so it is recorded even
                    // when the app then shows an update, maintenance or error dialog.
                    FlurryService.logNotifyClick(intent)
                    checkAppConfigAndLogin()
                }

    }

    private fun checkAppConfigAndLogin() {
        // Only one of the two callbacks below decides what happens next. On success the app status
        // picks the screen. On failure a dialog is shown whose button finishes the activity.
        FirebaseGetConfig.fetchAndActivate(this,
                GetParam(codeVersion = 88, customRemoteConfigSetting = CustomRemoteConfigSetting(60L)),
                object : OnFetchAndActivate {
                    override fun onSuccess(newConfig: AppConfig) {
                        // Both the usable and the under-review statuses open login with the server
                        // URL from the config. The update and maintenance statuses stop at a
                        // dialog instead. Unlike onFailed, this branch does not check isFinishing
                        // first.
                        when (newConfig.appStatus) {
                            AppConfig.Status.APP_CAN_USE -> {
                                startCMLoginPage(newConfig.serverUrl)
                            }
                            AppConfig.Status.APP_IS_UNDER_REVIEW -> {
                                startCMLoginPage(newConfig.serverUrl)
                            }
                            AppConfig.Status.APP_NEED_UPDATE -> {
                                showNeedUpdateDialog(newConfig.statusAnnouncement)
                            }
                            AppConfig.Status.APP_IS_IN_MAINTAIN -> {
                                showMaintainDialog(newConfig.statusAnnouncement)
                            }
                        }
                    }

                    override fun onFailed(error: FirebaseGetConfig.Error, exception: Exception?, oldConfig: AppConfig?) {
                        // Once the activity is finishing, the failure is dropped and no dialog is
                        // shown.
                        if (isFinishing) {
                            return
                        }
                        // Each known error shows a one-button dialog whose button finishes the
                        // activity, so a failed fetch never leads to login. The exception and
                        // oldConfig arguments are not read. Any other error matches the empty else
                        // branch, which leaves the launch screen open with nothing further
                        // scheduled.
                        when (error) {
                            FirebaseGetConfig.Error.NO_NETWORK -> {
                                DialogHelper.showOneButton(this@LaunchActivity,
                                        null,
                                        "無網路",
                                        false,
                                        null,
                                        DialogInterface.OnClickListener { dialog, which -> finish() })
                            }
                            FirebaseGetConfig.Error.EXCEPTION -> {
                                DialogHelper.showOneButton(this@LaunchActivity,
                                        null,
                                        "快取失敗",
                                        false,
                                        null,
                                        DialogInterface.OnClickListener { dialog, which -> finish() })
                            }
                            FirebaseGetConfig.Error.STATUS_ERROR -> {
                                DialogHelper.showOneButton(this@LaunchActivity,
                                        null,
                                        "參數錯誤",
                                        false,
                                        null,
                                        DialogInterface.OnClickListener { dialog, which -> finish() })
                            }
                            else -> {}
                        }
                    }
                })
    }

    /**
     * 顯示CMoney會員登入
     */
    private fun startCMLoginPage(serverUrl: String) {
        // A listener is registered on every call. Login-library events reported after this point
        // reach Flurry and, for LoginEvent callbacks, Firebase Analytics.
        setLoginFlurryListener()

        val sharedManager = LoginLibrarySharedPreferenceManager.getInstance(applicationContext)

        // The guid and authToken come from the saved account and are null when no account is
        // saved. App.deviceToken holds whatever the token callback stored, and it keeps its
        // earlier value if that fetch failed.
        val backport = LoginLibraryMainActivity.IntentBuilder.BackportSupport(
                30,
                serverUrl,
                UserService.instance.savedAccount?.guid,
                UserService.instance.savedAccount?.authToken,
                sharedManager.userAccount,
                null,
                App.deviceToken
        )

        //處理CMoney文章推播
        val local_n = CommonNotification(intent)
        // A target type of 0 skips notification routing entirely.
        if (local_n.commonTargetType != 0) {
            handleFCMNotification(local_n)
        }

        // This one object is both passed to the login builder and made the owner of the
        // dynamic-link subscription's disposable. That subscription's lifetime is therefore tied
        // to dealLoginSuccess.disposables and not to this activity, which finishes a few lines
        // later.
        val dealLoginSuccess = DealLoginSuccess()
        val intent = LoginLibraryMainActivity.IntentBuilder(this, backport, dealLoginSuccess)
                .setLoginStyleSetting(createLoginStyleSetting())
                .setRegisterStyleSetting(createRegisterStyleSetting())
                .setForgotPasswordStyleSetting(createForgotPasswordStyleSetting())
                .setVerifyCodeStyleSetting(createVerifyCodeStyleSetting())
                .build()


        // Every router emitted by the lookup is forwarded to App.dynamicLinkRouter. A failed
        // lookup emits DynamicLinkRouter.EMPTY, and that value is forwarded as well.
        checkDynamicLink()
                .subscribe {
                    App.dynamicLinkRouter.onNext(it)
                }
                .addTo(dealLoginSuccess.disposables)

        // The login screen is started before finish, so the back button does not return to the
        // launch screen.
        startActivity(intent)
        finish()
        // Called right after finish, with animation_none for both enter and exit, so the switch to
        // the login screen has no visible transition.
        overridePendingTransition(R.anim.animation_none, R.anim.animation_none)
        // The Facebook app-activation event is logged only on this login path. The update,
        // maintenance and error dialogs never reach it.
        AppEventsLogger.activateApp(application)
    }

    /**
     * Only the WEB_URL target does anything. The DOC_NO, ROOM_ID and ANNOUNCEMENT branches are
     * empty, and any other value matches no branch.
     */
    private fun handleFCMNotification(local_n: CommonNotification) {
        if (local_n.commonTargetType != 0) {
            when (local_n.commonTargetType) {
                CommonTargetType.DOC_NO.value -> {
                }
                CommonTargetType.ROOM_ID.value -> {
                }
                CommonTargetType.ANNOUNCEMENT.value -> {
                }
                CommonTargetType.WEB_URL.value -> {
                    // A notification with no web URL ends handling here.
                    val webUrl = local_n.webUrl ?: return
                    val deepLink = Uri.parse(webUrl)
                    // The URL is first resolved as a Firebase dynamic link. If link data comes
                    // back and fromDeepLinkUri maps its link to a router, that router goes to
                    // App.dynamicLinkRouter. If no data comes back, the raw URL goes to
                    // App.redirectURLSubject. If data comes back but its link is null or unmapped,
                    // nothing is emitted, and a failed lookup has no listener.
                    FirebaseDynamicLinks.getInstance()
                            .getDynamicLink(deepLink)
                            .addOnSuccessListener { pendingDynamicLinkData ->
                                if (pendingDynamicLinkData != null) {
                                    val link = pendingDynamicLinkData.link
                                    if (link != null) {
                                        val dynamicLinkRouter =
                                                DynamicLinkRouter.fromDeepLinkUri(link)
                                        if (dynamicLinkRouter != null) {
                                            App.dynamicLinkRouter.onNext(dynamicLinkRouter)
                                        }
                                    }
                                } else {
                                    App.redirectURLSubject.onNext(webUrl)
                                }
                            }

                }
            }
        }
    }

    /**
     * 顯示需要更新dialog
     */
    private fun showNeedUpdateDialog(announcement: String) {
        // An empty announcement falls back to a string resource. For example, "" shows
        // has_new_version_goto_update, while any non-empty text is shown exactly as given.
        val message =
                if (announcement.isEmpty()) getString(R.string.has_new_version_goto_update) else announcement
        DialogHelper.showOneButton(this,
                getString(R.string.announcement),
                message,
                false,
                getString(R.string.go_to_store),
                DialogInterface.OnClickListener { dialog, which ->
                    val googleStoreLink =
                            getString(R.string.format_google_play_store_url, "")
                    // The store URL comes from a format resource filled with an empty argument.
                    // The flags open it in a separate task that is kept out of the history.
                    val intent = Intent(Intent.ACTION_VIEW,
                            Uri.parse(googleStoreLink)).apply {
                        addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_NEW_DOCUMENT or Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
                    }
                    startActivity(intent)
                    // The activity finishes as soon as the store is opened, so the app does not
                    // continue past an update-required status.
                    finish()
                })
    }

    /**
     * 顯示維護中的dialog
     */
    private fun showMaintainDialog(announcement: String) {
        // Follows the same empty-text fallback as the update dialog, using in_maintain. The only
        // button finishes the activity.
        val message = if (announcement.isEmpty()) getString(R.string.in_maintain) else announcement
        DialogHelper.showOneButton(this,
                getString(R.string.announcement),
                message,
                false,
                null,
                DialogInterface.OnClickListener { dialog, which -> finish() })
    }

    /**
     * 設定會員登入頁面
     */
    private fun createLoginStyleSetting(): LoginStyleSetting {
        // Every value is a resource id. The 0 passed for the top foreground image and the
        // first-use close icon is Android's null resource id, not a real resource.
        return LoginStyleSetting.Builder()
                .setBackgroundImgResId(R.drawable.bg_launch)
                .setTopForegroundImgResId(0)
                .setTopAppLogoImgResId(R.drawable.ic_main_logo)
                .setEditTextBackgroundColor(android.R.color.white)
                .setEditTextBorderColor(android.R.color.white)
                .setEditTextHintColorLogin(R.color.gray_3f3f3f)
                .setEditTextTextColor(R.color.gray_3f3f3f)
                .setEditTextLoginAccountStartNoInputDrawable(R.drawable.icon_login_account)
                .setEditTextLoginAccountStartActiveDrawable(R.drawable.icon_login_account)
                .setEditTextLoginPasswordStartNoInputDrawable(R.drawable.icon_login_password)
                .setEditTextLoginPasswordStartActiveDrawable(R.drawable.icon_login_password)
                .setRegistryTextColor(android.R.color.white)
                .setForgotPasswordTextColor(android.R.color.white)
                .setRememberTextColor(android.R.color.white)
                .setLoginRequestButtonStyleSettingBuilder(createLoginButtonStyle())
                .setFirstUseButtonStyleSetting(createLoginButtonStyle())
                .setFirstUseBackgroundResId(R.drawable.bg_launch)
                .setFirstUseTopLogoImg(R.drawable.ic_main_logo)
                .setFirstUseHasAccountTextColor(android.R.color.white)
                .setFirstUseCanClose(false)
                .setFirstUsePageCloseIconDrawable(0)
                .setLoginRememberPasswordSwitchOffBackground(R.drawable.btn_login_switch_off)
                .setLoginRememberPasswordSwitchOnBackground(R.drawable.btn_login_switch_on)
                .build()
    }

    /**
     * 設定註冊頁面
     */
    private fun createRegisterStyleSetting(): RegisterStyleSetting {
        // Returns a built setting, while the button styles are passed as unbuilt builders for the
        // library to finish.
        return RegisterStyleSetting.Builder()
                .setTitleTextColor(android.R.color.white)
                .setEditTextInvalidBorderColor(R.color.red_ee5142)
                .setEditTextInvalidTextColor(R.color.red_ee5142)
                .setRegisterButtonStyleSettingBuilder(createButtonStyle())
                .setSeparateLineColor(R.color.gray_a0a0a0)
                .setSeparateTextColor(R.color.gray_bfbebe)
                .setRegistryCellphoneSuggestText(R.string.empty)
                .setPolicyTextColor(R.color.gray_d7d7d7)
                .build()
    }

    /**
     * 設定認證頁面
     */
    private fun createVerifyCodeStyleSetting(): VerifyCodeStyleSetting {
        // Its request button and its success button each receive their own fresh builder from
        // createButtonStyle.
        return VerifyCodeStyleSetting.Builder()
                .setTitleTextColor(android.R.color.white)
                .setVerifyCodeDurationTextColor(R.color.gray_a0a0a0)
                .setVerifyCodeSendHasDoneInfoTextColor(android.R.color.white)
                .setCellphoneTextColor(R.color.red_ee5142)
                .setEditTextInputInfoTextColor(android.R.color.white)
                .setEditTextBackgroundColor(android.R.color.white)
                .setEditTextTextColor(android.R.color.black)
                .setEditTextHintTextColor(R.color.gray_6b6b6b)
                .setEditTextBorderColor(R.color.gray_a3978f)
                .setEditTextBorderWidth(R.dimen._1sdp)
                .setResendButtonEnableTextColor(R.color.red_ee5142)
                .setResendButtonUnableTextColor(R.color.gray_a0a0a0)
                .setRequestButtonStyleSettingBuilder(createButtonStyle())
                .setVerifySuccessImage(R.drawable.ic_singup_ok)
                .setVerifySuccessInfoTextColor(android.R.color.white)
                .setSuccessAndUseAppButtonStyleSettingBuilder(createButtonStyle())
                .build()
    }

    /**
     * 設定忘記密碼頁面
     */
    private fun createForgotPasswordStyleSetting(): ForgotPasswordStyleSetting {
        // Its text colors differ from the verify-code page even though both pages share the same
        // border resources.
        return ForgotPasswordStyleSetting.Builder()
                .setPageInfoTextColor(android.R.color.white)
                .setTitleColor(android.R.color.white)
                .setTabIndicatorColor(R.color.red_ee5142)
                .setSelectedTabTextColor(R.color.white_f3f3f3)
                .setTabBorderColor(R.color.red_ee5142)
                .setTabBorderWidth(R.dimen._1sdp)
                .setUnselectedTabBackground(android.R.color.transparent)
                .setUnselectedTabTextColor(R.color.gray_b3b3b3)
                .setEditTextBackgroundColor(android.R.color.white)
                .setEditTextBorderColor(R.color.gray_a3978f)
                .setEditTextTextColor(R.color.gray_6b6b6b)
                .setEditTextBorderWidth(R.dimen._1sdp)
                .setCountryCodeTextColor(R.color.gray_b0b0b0)
                .setCountryCodeSeparateLineColor(R.color.gray_d7d7d7)
                .setNextStepButtonStyleSettingBuilder(createButtonStyle())
                .build()
    }

    /**
     * 設定登入按鈕
     */
    private fun createLoginButtonStyle(): ButtonStyleSetting.Builder {
        // Sets background, text and border colors for three states: enable, active and unable. It
        // returns the builder without building it.
        return ButtonStyleSetting.Builder()
                .setEnableBackgroundColor(android.R.color.white)
                .setActiveBackgroundColor(R.color.yellow_f5ec6a)
                .setUnableBackgroundColor(android.R.color.transparent)
                .setEnableTextColor(R.color.red_771f1d)
                .setActiveTextColor(android.R.color.black)
                .setUnableTextColor(android.R.color.white)
                .setEnableBorderColor(android.R.color.white)
                .setActiveBorderColor(R.color.yellow_f5ec6a)
                .setUnableBorderColor(R.color.red_ce9699)
                .setBorderWidth(R.dimen._2sdp)
    }

    /**
     * 設定註冊、認證與忘記密碼頁面的按鈕
     */
    private fun createButtonStyle(): ButtonStyleSetting.Builder {
        // Shared by the register, verify-code and forgot-password pages. No unable-state colors
        // are set here, unlike createLoginButtonStyle.
        return ButtonStyleSetting.Builder()
                .setEnableBackgroundColor(R.color.red_ee5142)
                .setActiveBackgroundColor(R.color.red_ef6e62)
                .setEnableTextColor(android.R.color.white)
                .setActiveTextColor(android.R.color.white)
                .setEnableBorderColor(R.color.red_ee5142)
                .setActiveBorderColor(R.color.red_ee5142)
                .setBorderWidth(R.dimen._2sdp)
    }

    /**
     * 拿到DynamicLink的跳轉到哪個Activity
     */
    private fun checkDynamicLink(): Observable<DynamicLinkRouter> {
        // Each subscription starts a new lookup against this activity's intent. It emits at most
        // one router and never calls onComplete or onError. Missing link data, a null link or an
        // unmapped link emit nothing.
        return Observable.create<DynamicLinkRouter> { emitter ->
            FirebaseDynamicLinks.getInstance()
                    .getDynamicLink(intent)
                    .addOnSuccessListener { pendingDynamicLinkData ->
                        if (pendingDynamicLinkData != null) {
                            val link = pendingDynamicLinkData.link
                            if (link != null) {
                                val dynamicLinkRouter =
                                        DynamicLinkRouter.fromDeepLinkUri(link)
                                if (dynamicLinkRouter != null) {
                                    emitter.onNext(dynamicLinkRouter)
                                }
                            }
                        }
                    }
                    .addOnFailureListener {
                        // On failure, EMPTY is emitted so subscribers still receive a value.
                        val router = DynamicLinkRouter.EMPTY
                        emitter.onNext(router)
                    }
        }
    }

    private fun setLoginFlurryListener() {
        // Chinese events are sent only to Flurry, while LoginEvent callbacks go to both Flurry and
        // Firebase. logFlurry accepting a LoginChineseEvent means that type is a LoginEvent.
        LoginHelper.registerEventListener(object : LoginEventListener {
            override fun onLogChinese(event: LoginChineseEvent) {
                debugLog(event.name, event.parameters.toList())
                logFlurry(event)
            }

            override fun onLogEvent(event: LoginEvent) {
                debugLog(event.name, event.parameters.toList())
                logFlurry(event)
                logFirebase(event)
            }

            private fun logFirebase(event: LoginEvent) {
                // Each event is sent under the library's own event name, with its parameters
                // turned into a Bundle of strings.
                FirebaseAnalytics.getInstance(this@LaunchActivity)
                        .logEvent(event.name, event.parameters.toBundle())
            }

            private fun logFlurry(event: LoginEvent) {
                // An empty parameter map uses the name-only Flurry call. Otherwise the map is sent
                // along with the name.
                if (event.parameters.isEmpty()) {
                    FlurryAgent.logEvent(event.name)
                } else {
                    FlurryAgent.logEvent(event.name, event.parameters)
                }
            }

            // Every value is stored with putString, so Firebase receives all parameters as
            // strings.
            private fun Map<String, String>.toBundle(): Bundle {
                val bundle = Bundle()
                entries.forEach {
                    bundle.putString(it.key, it.value)
                }
                return bundle
            }

            private fun debugLog(
                eventName: String,
                eventParams: List<Pair<String, String>> = listOf()
            ) {
            }
        })
    }
}
