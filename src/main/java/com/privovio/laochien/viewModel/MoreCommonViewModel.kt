/*
 * Turns the user stream from UserService and the trial flag from AuthIdentifyService into LiveData
 * texts for the version, authority level and expiry date, plus the profile itself. It also runs
 * two user actions: sending a suggestion and replacing the user's image. Both actions turn
 * isLoading() on around a MobileService call and report back through subjects:
 * subjectSendSuggestionResult is shared, while editUserImage creates a new BehaviorSubject on each
 * call. A successful image change pushes a rebuilt profile into userSubject, and the init
 * subscriptions then refresh the user and expiry LiveData. Every subscription is added to
 * disposable.
 */
package com.privovio.laochien.viewModel

import android.app.Application
import android.liqi.com.library.cmoney.client.model.ResponseCodeData
import android.liqi.com.library.cmoney.client.model.UserProfile
import android.liqi.com.library.cmoney.client.model.api.ApiResult
import android.liqi.com.library.cmoney.client.service.MobileService
import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.extension.formatString
import android.liqi.com.library.extension.isNotNullOrEmpty
import android.liqi.com.library.utility.BitmapUtils
import android.liqi.com.library.utility.getBitmap
import android.liqi.com.library.utility.getResizedImageFrom
import androidx.lifecycle.MutableLiveData
import com.privovio.laochien.R
import com.privovio.laochien.extension.isPro
import com.privovio.laochien.service.AuthIdentifyService
import com.privovio.laochien.utils.getResString
import com.github.kittinunf.result.Result
import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success
import io.reactivex.Observable
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import java.io.File
import java.util.Date
import kotlin.math.roundToInt

class MoreCommonViewModel(application: Application) : BaseAndroidViewModel(application){

    /** 存放 版本文字 */
    val liveDataVersionText = MutableLiveData<String>()

    /** 存放 使用者 */
    val liveDataUser = MutableLiveData<UserProfile>()

    /** 存放 權限等級文字 */
    val liveDataAuthText = MutableLiveData<String>()

    /** 存放 到期日文字 */
    val liveDataExpireText = MutableLiveData<String>()

    /** 統一顯示 Dialog 的訊息介面 */
    interface DisplayMessage {
        val title: String?
        val message: String
    }

    /**
     * Each case is a singleton whose title is always null and whose message string is resolved
     * once, when the object is first initialised, not on each access.
     */
    sealed class ChangeUserImageResult: DisplayMessage {

        object Success: ChangeUserImageResult() {
            override val title: String?
                get() = null

            override val message: String = getResString(R.string.user_image_edit_success)
        }

        object AspectRatioNotAllow: ChangeUserImageResult() {
            override val title: String?
                get() = null

            override val message: String = getResString(R.string.image_aspect_ratio_not_allow)
        }

        object Fail: ChangeUserImageResult() {
            override val title: String?
                get() = null

            override val message: String = getResString(R.string.user_image_edit_fail)
        }
    }

    /**
     * As a PublishSubject it does not replay, so a result emitted before an observer subscribes is
     * lost. sendSuggestion maps each request result to ApiResult.Success or ApiResult.Fail here.
     */
    val subjectSendSuggestionResult = PublishSubject.create<ApiResult<ResponseCodeData>>()

    /**
     * combineLatest emits only after both userSubject and relayIsTrialAvailable have produced a
     * value, then again on each later change of either. The combine function only posts text and
     * returns Unit.
     */
    init {
        liveDataVersionText.value = context.getString(R.string.format_version, "1.4.5", "20210609")

        // 依會員權限及是否可試用 產生權限文字
        Observables.combineLatest(UserService.instance.userSubject,
            AuthIdentifyService.instance.relayIsTrialAvailable,
            combineFunction = { userProfile, isTrial ->

                val authText =
                    if (userProfile.authState.isPro()) context.getString(R.string.auth_state_paid)
                    else {
                        // The trial flag is only consulted for non-pro users, so a pro account
                        // shows the paid text even when a trial is available.
                        if (isTrial) context.getString(R.string.auth_state_trial)
                        else context.getString(R.string.auth_state_normal)
                    }

                liveDataAuthText.postValue(
                    String.format(
                        context.getString(R.string.format_column_name_authority),
                        authText
                    )
                )
            }).subscribe().addTo(disposable)

        UserService.instance.userSubject
            .subscribe {
                // This uses setValue, so userSubject must emit on the main thread; the
                // combineLatest branch above uses postValue instead.
                liveDataUser.value = it
                liveDataExpireText.value = genExpireText(it.expireDate)
            }.addTo(disposable)
    }

    /**
     * 產生 權限到期日文字
     */
    private fun genExpireText(date: Date?): String {
        // A null expiry date still produces the formatted label, with "-" in place of the date.
        return if (date == null) {
            String.format(context.getString(R.string.format_column_name_expire_date), "-")
        } else {
            String.format(context.getString(R.string.format_column_name_expire_date), date.formatString("yyyy-MM-dd"))
        }
    }

    /**
     * 傳送意見
     */
    fun sendSuggestion(content: String) {
        // Loading is switched off in doOnComplete, that is, only when the request Observable
        // completes.
        isLoading().onNext(true)

        // guid and authToken are force-unwrapped, so calling this before they are set throws a
        // NullPointerException.
        MobileService.instance.sendSuggestion(
            content,
            "1.4.5",
            UserService.instance.guid!!,
            UserService.instance.authToken!!
        )
            .doOnComplete { isLoading().onNext(false) }
            .subscribe {
                it.success { subjectSendSuggestionResult.onNext(ApiResult.Success(it)) }
                // A failure carries the HTTP status code from it.response and the error's
                // localized message.
                it.failure { subjectSendSuggestionResult.onNext(ApiResult.Fail(it.response.statusCode, it.localizedMessage)) }
            }
            .addTo(disposable)
    }

    /**
     * 檢查是否超出 大小尺寸限制 (1.5 MB)
     */
    private fun isImageFileOverLimit(path: String) = File(path).length() / (1024 * 1024.toDouble()) > 1.5

    /**
     * 圖片壓縮至 小於 1.5 MB 內
     */
    private fun reduceImageFileSize(path: String): String {
        // The limit is 1.5 * 1024 * 1024 = 1,572,864 bytes. For example, a 2,097,152-byte file
        // counts as 2.0 MB and is shrunk, while a path already within the limit is returned
        // unchanged.
        var result = path
        // Each pass decodes the current file and asks for a copy whose longer side is half the old
        // one, e.g. 4000x3000 gives a target of 2000. The loop repeats until the file is no larger
        // than 1.5 MB, or stops when the file cannot be decoded.
        while (isImageFileOverLimit(result)) {
            BitmapUtils.getBitmap(result)?.let { bitmap ->
                val maxSize = if (bitmap.width > bitmap.height) bitmap.width else bitmap.height
                // result now points at the file returned by getResizedImageFrom, so the next
                // isImageFileOverLimit check measures the new file, not the original.
                result = BitmapUtils.getResizedImageFrom(bitmap, (maxSize * 0.5).roundToInt())
                bitmap.recycle()
            } ?: break
        }
        return result
    }

    /**
     * 檢查 圖片的 長寬比例
     */
    private fun isAllowAspectRatio(path: String) : Boolean {
        BitmapUtils.getBitmap(path)?.let {
            // The ratio is height over width; for example, 1080x2400 gives about 2.22 and is
            // rejected. Both bounds are strict, so exactly 2:1 or 1:2 also fails.
            val aspectRatio = it.height / it.width.toFloat()
            // 圖片長寬比 須介於1:2和2:1之間
            val isAllow = aspectRatio < 2 && aspectRatio > 0.5
            it.recycle()
            return isAllow
        }
        // A file that cannot be decoded passes this check, and the following steps get its path as
        // is.
        return true
    }

    /**
     * 更換使用者圖片
     *
     * @param filePath 圖片檔案路徑
     */
    fun editUserImage(filePath: String): BehaviorSubject<DisplayMessage> {
        // A BehaviorSubject keeps its latest value, so an early Fail or AspectRatioNotAllow pushed
        // before return still reaches a caller that subscribes afterwards.
        val publishSubject = BehaviorSubject.create<DisplayMessage>()
        val guid = UserService.instance.guid
        val authToken = UserService.instance.authToken

        // Credentials are checked first, then the aspect ratio, then the file is shrunk. The
        // loading flag is turned on only after these steps, so an early return never leaves it
        // set.
        if (guid.isNullOrEmpty() || authToken.isNullOrEmpty()) {
            publishSubject.onNext(ChangeUserImageResult.Fail)
            return publishSubject
        }

        if (!isAllowAspectRatio(filePath)) {
            publishSubject.onNext(ChangeUserImageResult.AspectRatioNotAllow)
            return publishSubject
        }

        // This runs on the calling thread before the upload starts.
        val newPath = reduceImageFileSize(filePath)

        isLoading().onNext(true)

        MobileService.instance
            .changeUserImage(newPath, guid, authToken)
            .flatMap {
                when(it) {
                    is Result.Success -> {
                        val responseData = it.value
                        // A successful response counts as Success even when newImagePath is empty;
                        // in that case the stored profile is left unchanged.
                        if (responseData.isSuccess) {
                            if (responseData.newImagePath.isNotNullOrEmpty()) {
                                updateUserImage(responseData.newImagePath!!)
                            }
                            // Each branch clears loading itself before mapping the response to a
                            // result.
                            isLoading().onNext(false)
                            return@flatMap Observable.just(ChangeUserImageResult.Success)
                        } else {
                            isLoading().onNext(false)
                            return@flatMap Observable.just(ChangeUserImageResult.Fail)
                        }
                    }
                    is Result.Failure -> {
                        isLoading().onNext(false)
                        return@flatMap Observable.just(ChangeUserImageResult.Fail)
                    }
                }
            }
            .subscribe {
                publishSubject.onNext(it)
            }
            .addTo(disposable)

        return publishSubject
    }

    /**
     * 透過 新路徑更新 使用者圖片
     */
    private fun updateUserImage(newImagePath: String) {
        // Rebuilds the profile with the new image path, copying the remaining fields, and pushes
        // it into userSubject so the init subscriptions update liveDataUser and the expiry text.
        UserService.instance.userSubject.value?.let {
            val updateUserProfile = UserProfile(newImagePath, it.nickname, it.email, it.authState, it.expireDate)
            UserService.instance.userSubject.onNext(updateUserProfile)
        } ?: UserService.instance.guid?.let {
            UserService.instance.authToken?.let {
                UserService.instance.getMemberProfile(UserService.instance.guid!!, UserService.instance.authToken!!)
                    .subscribe()
                    .addTo(disposable)
            }
        }
    }
}
