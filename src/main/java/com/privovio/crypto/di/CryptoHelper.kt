/*
 * Sets up crypto dependencies through Koin. init starts a Koin context bound to the application
 * only when none is running. It then loads Tink modules and key store modules for whichever
 * optional parameter objects are given. The requested key store sources are resolved on a
 * background coroutine, so they are created ahead of first use without blocking the caller.
 */
package com.privovio.crypto.di

import android.app.Application
import com.privovio.crypto.keystore.aes.AesKeyStoreSource
import com.privovio.crypto.keystore.hybrid.HybridKeyStoreSource
import com.privovio.crypto.keystore.rsa.RsaKeyStoreSource
import com.google.crypto.tink.config.TinkConfig
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.component.KoinComponent
import org.koin.core.context.GlobalContext
import org.koin.core.context.loadKoinModules
import org.koin.core.context.startKoin

/**
 * 安全類別
 */
object CryptoHelper : KoinComponent {

    fun init(
        application: Application,
        useTinkParam: UseTinkParam? = null,
        useKeyStoreParam: UseKeyStoreParam? = null
    ) {
        // 加密相關
        if (GlobalContext.getOrNull() == null) {
            // Koin refuses a second start, so an already running context, such as one the host app
            // set up, is reused instead.
            startKoin {
                androidLogger()
                androidContext(application)
            }
        }

        // tink crypto
        useTinkParam?.let {
            if (it.useAes || it.useRsa) {
                // Tink is registered before its modules load, and only when AES or RSA is
                // requested.
                TinkConfig.register()
            }
            loadKoinModules(getTinkModules(param = it))
        }

        // keystore
        useKeyStoreParam?.let {
            // Modules load before the coroutine below resolves from them, so the qualified lookups
            // can find their definitions.
            loadKoinModules(getKeyStoreModules(param = it))

            // eagerly create the requested key store sources
            GlobalScope.launch(NonCancellable) {
                // Each flag is checked on its own, so any mix of AES, RSA and hybrid sources gets
                // created; the returned instances are discarded.
                if (it.useAes) {
                    getKoin().get<AesKeyStoreSource>(
                        qualifier = AES_KEY_SOURCE_NAMED,
                        parameters = null
                    )
                }
                if (it.useRsa) {
                    getKoin().get<RsaKeyStoreSource>(
                        qualifier = RSA_KEY_SOURCE_NAMED,
                        parameters = null
                    )
                }
                if (it.useHybrid) {
                    getKoin().get<HybridKeyStoreSource>(
                        qualifier = HYBRID_KEY_SOURCE_NAMED,
                        parameters = null
                    )
                }
            }
        }
    }
}
