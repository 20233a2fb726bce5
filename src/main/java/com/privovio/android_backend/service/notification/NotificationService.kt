/*
 * Declares Retrofit endpoints for registering guest and member push tokens, changing the push
 * preference, and counting notification clicks and arrivals. Each call is a suspend POST that
 * sends its request object as the body through the configured converter. It returns the raw
 * Response, so callers check the HTTP status and the body themselves.
 */
package com.privovio.android_backend.service.notification

import com.privovio.android_backend.service.notification.api.addguesttoken.requestbody.AddGuestToken
import com.privovio.android_backend.service.notification.api.addguesttoken.responsebody.AddGuestTokenCompleteWithError
import com.privovio.android_backend.service.notification.api.addmembertoken.requestbody.AddMemberToken
import com.privovio.android_backend.service.notification.api.addmembertoken.responsebody.AddMemberTokenCompleteWithError
import com.privovio.android_backend.service.notification.api.addnotifiedarrivedcount.requestbody.AddNotificationArrivedCount
import com.privovio.android_backend.service.notification.api.addnotifiedarrivedcount.responsebody.AddNotifiedArrivedCountCompleteWithError
import com.privovio.android_backend.service.notification.api.addnotifiedclickedcount.requestbody.AddNotifiedClickedCount
import com.privovio.android_backend.service.notification.api.addnotifiedclickedcount.responsebody.AddNotifiedClickedCountCompleteWithError
import com.privovio.android_backend.service.notification.api.changeisneedpush.requestbody.ChangeIsNeedPush
import com.privovio.android_backend.service.notification.api.changeisneedpush.responsebody.ChangeIsNeedPushCompleteWithError
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Retrofit builds the implementation at runtime, and because the paths are relative, the base URL
 * set on the builder decides the host.
 */
interface NotificationService {

    /**
     * A suspend function must run inside a coroutine, and a non-2xx status still comes back as a
     * Response rather than throwing.
     */
    @POST("NotificationService/api/Notification/AddGuestToken")
    suspend fun addGuestToken(@Body body: AddGuestToken): Response<AddGuestTokenCompleteWithError>

    @POST("NotificationService/api/Notification/AddMemberToken")
    suspend fun addMemberToken(@Body body: AddMemberToken): Response<AddMemberTokenCompleteWithError>

    @POST("NotificationService/api/Notification/ChangeIsNeedPush")
    suspend fun changeIsNeedPush(@Body body: ChangeIsNeedPush): Response<ChangeIsNeedPushCompleteWithError>

    @POST("NotificationService/api/Notification/AddNotifiedClickedCount")
    suspend fun addClickCount(@Body body: AddNotifiedClickedCount): Response<AddNotifiedArrivedCountCompleteWithError>

    /**
     * Network failures throw instead of returning a Response, so callers need their own error
     * handling around these calls.
     */
    @POST("NotificationService/api/Notification/AddNotifiedArrivedCount")
    suspend fun addArriveCount(@Body body: AddNotificationArrivedCount): Response<AddNotifiedClickedCountCompleteWithError>

}
