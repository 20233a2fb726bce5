/*
 * Turns each Retrofit interface the backend uses into a Koin singleton, built from the one
 * Retrofit that retrofitModule registers under BACKEND_RETROFIT_NAMED. Every service therefore
 * shares its OkHttp client, timeouts, base URL and Gson converter. Koin builds a proxy the first
 * time an interface is asked for and hands back that same instance after that.
 */
package com.privovio.android_backend.di

import com.privovio.android_backend.service.additionalinformationrevisit.AdditionalInformationRevisitService
import com.privovio.android_backend.service.billing.MobileServiceBilling
import com.privovio.android_backend.service.cellphone.MobileServiceCellphone
import com.privovio.android_backend.service.chat.ChatRoomService
import com.privovio.android_backend.service.cmportal.CmPortalService
import com.privovio.android_backend.service.common.MobileServiceCommon
import com.privovio.android_backend.service.customgroup.MobileServiceCustomGroup
import com.privovio.android_backend.service.dtnoservice.DtnoService
import com.privovio.android_backend.service.mobileocean.MobileServiceOcean
import com.privovio.android_backend.service.notification.NotificationService
import com.privovio.android_backend.service.ocean.OceanService
import com.privovio.android_backend.service.realtimeaftermarket.MobileServiceRealTimeAfterMarket
import org.koin.dsl.module
import retrofit2.Retrofit

/**
 * The Retrofit interfaces that serviceImplModule's implementations take.
 */
val serviceModule = module {
    // Resolution needs retrofitModule loaded in the same Koin start; without it, or under another
    // qualifier, the get fails when the first service is requested, not when this module is
    // declared. These twelve definitions are unqualified, so declaring any of the interfaces again
    // elsewhere would clash with or replace this one.
    single { get<Retrofit>(BACKEND_RETROFIT_NAMED).create(CmPortalService::class.java) }
    single { get<Retrofit>(BACKEND_RETROFIT_NAMED).create(MobileServiceCustomGroup::class.java) }
    single { get<Retrofit>(BACKEND_RETROFIT_NAMED).create(MobileServiceOcean::class.java) }
    single { get<Retrofit>(BACKEND_RETROFIT_NAMED).create(MobileServiceRealTimeAfterMarket::class.java) }
    single { get<Retrofit>(BACKEND_RETROFIT_NAMED).create(MobileServiceCommon::class.java) }
    single { get<Retrofit>(BACKEND_RETROFIT_NAMED).create(MobileServiceCellphone::class.java) }
    single { get<Retrofit>(BACKEND_RETROFIT_NAMED).create(MobileServiceBilling::class.java) }
    single { get<Retrofit>(BACKEND_RETROFIT_NAMED).create(NotificationService::class.java) }
    single { get<Retrofit>(BACKEND_RETROFIT_NAMED).create(OceanService::class.java) }
    single { get<Retrofit>(BACKEND_RETROFIT_NAMED).create(DtnoService::class.java) }
    single { get<Retrofit>(BACKEND_RETROFIT_NAMED).create(AdditionalInformationRevisitService::class.java) }
    single { get<Retrofit>(BACKEND_RETROFIT_NAMED).create(ChatRoomService::class.java) }
}
