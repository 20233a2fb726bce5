/*
 * Wraps the remote notification endpoints: registering guest and member push tokens, recording
 * that a push arrived or was clicked, and switching a member's push setting. Each public suspend
 * method moves to the IO dispatcher, builds a request body, calls the injected service and checks
 * the HTTP response and its body. It then passes the body through checkIWithError and converts it
 * with toRealResponse. Every failure along that path is thrown inside runCatching, so callers
 * always get a Result and never an exception for these cases.
 */
package com.privovio.android_backend.service.notification

import com.privovio.android_backend.exception.EmptyBodyException
import com.privovio.android_backend.request.MemberApiParam
import com.privovio.android_backend.response.error.CMoneyError
import com.privovio.android_backend.service.notification.api.addguesttoken.requestbody.AddGuestToken
import com.privovio.android_backend.service.notification.api.addguesttoken.responsebody.AddGuestTokenComplete
import com.privovio.android_backend.service.notification.api.addguesttoken.responsebody.AddGuestTokenCompleteWithError
import com.privovio.android_backend.service.notification.api.addmembertoken.requestbody.AddMemberToken
import com.privovio.android_backend.service.notification.api.addmembertoken.responsebody.AddMemberTokenComplete
import com.privovio.android_backend.service.notification.api.addmembertoken.responsebody.AddMemberTokenCompleteWithError
import com.privovio.android_backend.service.notification.api.addnotifiedarrivedcount.requestbody.AddNotificationArrivedCount
import com.privovio.android_backend.service.notification.api.addnotifiedarrivedcount.responsebody.AddNotifiedArrivedCountComplete
import com.privovio.android_backend.service.notification.api.addnotifiedarrivedcount.responsebody.AddNotifiedArrivedCountCompleteWithError
import com.privovio.android_backend.service.notification.api.addnotifiedclickedcount.requestbody.AddNotifiedClickedCount
import com.privovio.android_backend.service.notification.api.addnotifiedclickedcount.responsebody.AddNotifiedClickedCountComplete
import com.privovio.android_backend.service.notification.api.addnotifiedclickedcount.responsebody.AddNotifiedClickedCountCompleteWithError
import com.privovio.android_backend.service.notification.api.changeisneedpush.requestbody.ChangeIsNeedPush
import com.privovio.android_backend.service.notification.api.changeisneedpush.responsebody.ChangeIsNeedPushComplete
import com.privovio.android_backend.service.notification.api.changeisneedpush.responsebody.ChangeIsNeedPushCompleteWithError
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import retrofit2.Response

/**
 * The dispatcher is a constructor parameter with an IO default, so callers can pass another
 * dispatcher, for example in tests; the service holds no state between calls, so the methods can
 * run in any order.
 */
class NotificationServiceImpl(
    private val service: NotificationService,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) {

    /**
     * 註記推播已經成功送達
     *
     * @param appId 指定 app
     * @param sn 指定推播編號
     * @param pushToken 指定的推播 token
     * @param targetType 資料表名稱
     * @param commonTargetType 標註 email 或 cms ，目不轉睛用到
     * @param title 推播標題
     * @param content 推播內容
     */
    suspend fun addArriveCount(
        appId: Int,
        sn: Int,
        pushToken: String,
        targetType: Int,
        commonTargetType: Int,
        title: String,
        content: String
    ): Result<AddNotifiedClickedCountComplete> = withContext(
        ioDispatcher
    ) {
        // runCatching turns HttpException, EmptyBodyException and NotificationException, and
        // anything the service throws, into Result.failure; the caller must inspect the Result
        // instead of catching.
        runCatching {
            // Every argument is copied one to one into the request body; nothing is checked here,
            // so empty tokens or titles go to the server unchanged.
            val param = AddNotificationArrivedCount(
                sn = sn,
                appId = appId,
                pushToken = pushToken,
                title = title,
                content = content,
                targetType = targetType,
                commonTargetType = commonTargetType
            )
            // The order of checks matters: a non-2xx status is rejected before the body is read,
            // because an error response may have no parseable body.
            service.addArriveCount(param).let { response: Response<AddNotifiedClickedCountCompleteWithError> ->
                if (response.isSuccessful.not()) {
                    // HttpException keeps the Response, so the status code stays available through
                    // Result.exceptionOrNull.
                    throw HttpException(response)
                }
                // A 2xx reply can still have a null body, such as 204; that case fails with
                // EmptyBodyException instead of returning a value.
                response.body()?.let {
                    // A body that parsed correctly is still checked for a server-side errorDetail
                    // before toRealResponse converts it to the success type this method returns.
                    checkIWithError(error = it).toRealResponse()
                } ?: throw EmptyBodyException()
            }
        }
    }

    /**
     * 註記推播成功點擊
     *
     * @param appId 指定 app
     * @param sn 指定推播編號
     * @param pushToken 指定的推播 token
     * @param targetType 資料表名稱
     * @param commonTargetType 標註 email 或 cms ，目不轉睛用到
     * @param title 推播標題
     * @param content 推播內容
     */
    suspend fun addClickCount(
        appId: Int,
        sn: Int,
        pushToken: String,
        targetType: Int,
        commonTargetType: Int,
        title: String,
        content: String
    ): Result<AddNotifiedArrivedCountComplete> = withContext(
        ioDispatcher
    ) {
        // Same flow as the arrival method: dispatcher switch, request body, HTTP status check,
        // body check, error-detail check, conversion.
        runCatching {
            val param = AddNotifiedClickedCount(
                sn = sn,
                appId = appId,
                pushToken = pushToken,
                title = title,
                content = content,
                targetType = targetType,
                commonTargetType = commonTargetType
            )
            // Any exception from the service call itself, such as a network failure, is also
            // caught by the enclosing runCatching.
            service.addClickCount(param).let { response: Response<AddNotifiedArrivedCountCompleteWithError> ->
                if (response.isSuccessful.not()) {
                    throw HttpException(response)
                }
                response.body()?.let {
                    checkIWithError(error = it).toRealResponse()
                } ?: throw EmptyBodyException()
            }
        }
    }

    /**
     * 將非會員 token 加入伺服器
     *
     * @param appId 註冊 app id
     * @param pushToken 推播 token
     */
    suspend fun addGuestToken(
        appId: Int,
        pushToken: String
    ): Result<AddGuestTokenComplete> = withContext(ioDispatcher) {
        runCatching {
            // Guest registration sends only the app id and push token, with no member credentials.
            val param = AddGuestToken(
                appId = appId,
                pushToken = pushToken
            )
            service.addGuestToken(param).let { response: Response<AddGuestTokenCompleteWithError> ->
                if (response.isSuccessful.not()) {
                    throw HttpException(response)
                }
                response.body()?.let {
                    checkIWithError(error = it).toRealResponse()
                } ?: throw EmptyBodyException()
            }
        }
    }

    /**
     * 將會員 token 加入伺服器
     *
     * @param apiParam 會員需授權 api 資訊
     * @param pushToken 推播 token
     */
    suspend fun addMemberToken(
        apiParam: MemberApiParam,
        pushToken: String
    ): Result<AddMemberTokenComplete> = withContext(ioDispatcher) {
        runCatching {
            // Member identity comes from MemberApiParam: appId, guid and authToken are copied into
            // the body next to the new push token.
            val param = AddMemberToken(
                appId = apiParam.appId,
                guid = apiParam.guid,
                authToken = apiParam.authToken,
                pushToken = pushToken
            )
            // A rejected authToken reaches the caller either as HttpException or as
            // NotificationException, depending on whether the server reports it through the status
            // code or through errorDetail.
            service.addMemberToken(param).let { response: Response<AddMemberTokenCompleteWithError> ->
                if (response.isSuccessful.not()) {
                    throw HttpException(response)
                }
                response.body()?.let {
                    checkIWithError(error = it).toRealResponse()
                } ?: throw EmptyBodyException()
            }
        }
    }

    /**
     * 修改會員推播通知的狀態
     *
     * @param apiParam 會員需授權 api 資訊
     * @param isNeedPush
     * true 為接收所有通知
     *
     * false 為禁止接收通知
     */
    suspend fun changeIsNeedPush(
        apiParam: MemberApiParam,
        isNeedPush: Boolean
    ): Result<ChangeIsNeedPushComplete> = withContext(ioDispatcher) {
        runCatching {
            // authToken is sent in the field named token, and isNeedPush in isPush, so true asks
            // for all notifications and false turns them off.
            val param = ChangeIsNeedPush(
                appId = apiParam.appId,
                guid = apiParam.guid,
                token = apiParam.authToken,
                isPush = isNeedPush
            )
            // The server's answer to the new push setting reaches the caller only through the
            // converted ChangeIsNeedPushComplete inside the Result.
            service.changeIsNeedPush(param).let { response: Response<ChangeIsNeedPushCompleteWithError> ->
                if (response.isSuccessful.not()) {
                    throw HttpException(response)
                }
                response.body()?.let {
                    checkIWithError(error = it).toRealResponse()
                } ?: throw EmptyBodyException()
            }
        }
    }

    /**
     * 檢查 api 內容
     *
     * @param error 可能帶有錯誤的 response
     * @param T 提供給具有錯誤的 response
     * @return T 沒錯的 response
     */
    private fun <T : CMoneyError> checkIWithError(error: T): T {
        // A non-null errorDetail always throws, even on HTTP 200; a missing code becomes -1, so
        // code null with message "x" yields NotificationException(code = -1, message = "x").
        error.errorDetail?.let {
            throw NotificationException(code = it.code ?: -1, message = it.message ?: "")
        } ?: run {
            // With no errorDetail the same object is returned unchanged, which lets callers chain
            // toRealResponse on it directly.
            return error
        }
    }

}
