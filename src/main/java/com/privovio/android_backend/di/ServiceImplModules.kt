/*
 * Registers the backend service implementations with Koin so callers can resolve them by type
 * instead of building them. Most are singletons whose constructor dependencies Koin fills in from
 * other modules. The custom group, ocean and dtno services also take the definition registered
 * under the BACKEND_GSON_NAMED qualifier.
 */
package com.privovio.android_backend.di

import com.privovio.android_backend.service.additionalinformationrevisit.AdditionalInformationRevisitWebImpl
import com.privovio.android_backend.service.additionalinformationrevisit.IAdditionalInformationRevisitWeb
import com.privovio.android_backend.service.billing.MobileServiceBillingImpl
import com.privovio.android_backend.service.cellphone.MobileServiceCellphoneImpl
import com.privovio.android_backend.service.chat.ChatRoomWebImpl
import com.privovio.android_backend.service.chat.IChatRoomWeb
import com.privovio.android_backend.service.cmportal.CmPortalServiceImpl
import com.privovio.android_backend.service.common.MobileServiceCommonImpl
import com.privovio.android_backend.service.customgroup.MobileServiceCustomGroupImpl
import com.privovio.android_backend.service.dtnoservice.DtnoServiceImpl
import com.privovio.android_backend.service.mobileocean.MobileServiceOceanImpl
import com.privovio.android_backend.service.notification.NotificationServiceImpl
import com.privovio.android_backend.service.ocean.OceanServiceImpl
import com.privovio.android_backend.service.realtimeaftermarket.MobileServiceRealTimeAfterMarketImpl
import org.koin.dsl.module

/**
 * Each single entry is created on its first resolution and the same instance is shared after that.
 */
val serviceImplModule = module {
    single { CmPortalServiceImpl(get()) }
    // The qualified get uses only the definition registered under BACKEND_GSON_NAMED, and
    // resolution fails if that qualifier has no definition.
    single { MobileServiceCustomGroupImpl(get(BACKEND_GSON_NAMED), get()) }
    single { MobileServiceOceanImpl(get()) }
    single { MobileServiceRealTimeAfterMarketImpl(get()) }
    single { MobileServiceCommonImpl(get()) }
    single { MobileServiceCellphoneImpl(get()) }
    single { MobileServiceBillingImpl(get()) }
    single { NotificationServiceImpl(get()) }
    single { OceanServiceImpl(get(BACKEND_GSON_NAMED), get()) }
    single { DtnoServiceImpl(get(BACKEND_GSON_NAMED), get()) }

    // Registered under the interface type, so callers must ask for
    // IAdditionalInformationRevisitWeb, not the implementation class.
    single<IAdditionalInformationRevisitWeb> {
        AdditionalInformationRevisitWebImpl(get())
    }
    // A new instance per request; the first parameter is a Long id passed by the caller
    factory<IChatRoomWeb> { parameters ->
        ChatRoomWebImpl(
            parameters.component1(),
            get()
        )
    }
}
