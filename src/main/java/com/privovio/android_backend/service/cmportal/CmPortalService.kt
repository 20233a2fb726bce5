/*
 * Declares the Retrofit endpoints for the portal as three suspend POST calls. Each call sends its
 * request object through the configured converter and returns the raw Response rather than only
 * the body.
 */
package com.privovio.android_backend.service.cmportal

import com.privovio.android_backend.service.cmportal.api.getadditionalinfo.CmPortalAdditionWithError
import com.privovio.android_backend.service.cmportal.api.getadditionalinfo.GetAdditionRequestBody
import com.privovio.android_backend.service.cmportal.api.getsignals.CmPortalSignalWithError
import com.privovio.android_backend.service.cmportal.api.getsignals.GetSignalRequestBody
import com.privovio.android_backend.service.cmportal.api.gettarget.CmPortalTargetWithError
import com.privovio.android_backend.service.cmportal.api.gettarget.GetTargetRequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Retrofit generates the implementation; because each method returns Response, non-2xx statuses do
 * not throw here, and CmPortalServiceImpl makes that check itself.
 */
interface CmPortalService {

    @POST("cmportal/api/pickstock/gettarget/")
    suspend fun getTarget(@Body target: GetTargetRequestBody): Response<CmPortalTargetWithError>

    @POST("cmportal/api/pickstock/getsignals/")
    suspend fun getSignals(@Body signals: GetSignalRequestBody): Response<CmPortalSignalWithError>

    @POST("cmportal/api/additionalinformation/getadditionalInfo/")
    suspend fun getAdditionalInfo(@Body body: GetAdditionRequestBody): Response<CmPortalAdditionWithError>
}
