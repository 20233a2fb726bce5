/*
 * Builds Koin dependency-injection modules for the crypto library: one eagerly created module each
 * for AES, RSA and hybrid keystore work, picked by flags on UseKeyStoreParam, and lazily created
 * modules wrapping the Tink-backed secure preferences, picked by UseTinkParam. Each keystore
 * module wires a helper singleton to a key source and to a KeyStoreSharedPreferencesHelper, and
 * Koin looks up each of these by type plus qualifier. The caller loads the returned lists into
 * Koin, which must already have an Android context, since several definitions call
 * androidContext().
 */
package com.privovio.crypto.di

import com.privovio.crypto.keystore.KeyStoreSharedPreferencesHelper
import com.privovio.crypto.keystore.aes.AesKeyStoreHelper
import com.privovio.crypto.keystore.aes.AesKeyStoreSource
import com.privovio.crypto.keystore.hybrid.HybridKeyStoreHelper
import com.privovio.crypto.keystore.hybrid.HybridKeyStoreSource
import com.privovio.crypto.keystore.rsa.RsaKeyStoreHelper
import com.privovio.crypto.keystore.rsa.RsaKeyStoreSource
import com.privovio.crypto.tink.SecureAesPreferences
import com.privovio.crypto.tink.SecureRsaPreferences
import com.privovio.crypto.variable.SecurityKeySet
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * These qualifiers let three KeyStoreSharedPreferencesHelper singletons of one type live side by
 * side, and each keystore module looks up only its own.
 */
val RSA_SHAREDPREFERENCES_NAMED = named("rsa_sharedpreferences_named")
val AES_SHAREDPREFERENCES_NAMED = named("aes_sharedpreferences_named")
val HYBRID_SHAREDPREFERENCES_NAMED = named("hybrid_sharedpreferences_named")

/**
 * The key sources use qualifiers in the same way, and Koin tells them apart by these string
 * values, so the values must differ from one another.
 */
val RSA_KEY_SOURCE_NAMED = named("rsa_key_source_named")
val AES_KEY_SOURCE_NAMED = named("aes_aes_source_named")
val HYBRID_KEY_SOURCE_NAMED = named("hybrid_key_source_named")

/**
 *
 * @param useRsa 是否使用 rsa module
 * @param useAes 是否使用 AES module
 * @param rsaSharedPreferencesName rsa 的 sharedPreferences 名字 (useRsa 是 true 才作用)
 * @param aesSharedPreferencesName AES 的 sharedPreferences 名字 (useAes 是 true 才作用)
 */
class UseTinkParam(
    val useRsa: Boolean = true,
    val useAes: Boolean = true,
    rsaSharedPreferencesName: String? = null,
    aesSharedPreferencesName: String? = null
) {
    // When a flag is off, the name passed in is kept as is and may be null; when it is on, a null
    // name falls back to a default. For example, UseTinkParam(useAes = false) gives the RSA name
    // crypto_rsa_sharedPreferences and a null AES name.
    val rsaSharedPreferencesName = if (useRsa) {
        rsaSharedPreferencesName ?: "crypto_rsa_sharedPreferences"
    } else rsaSharedPreferencesName
    val aesSharedPreferencesName = if (useAes) {
        aesSharedPreferencesName ?: "crypto_aes_sharedPreferences"
    } else aesSharedPreferencesName
}

/**
 * Adds one module per enabled flag, in the order AES, RSA, hybrid, and returns an empty list when
 * every flag is off.
 */
fun getKeyStoreModules(param: UseKeyStoreParam): List<Module> {
    val result = mutableListOf<Module>()
    if (param.useAes) result.add(getAesKeyStoreModule(param))
    if (param.useRsa) result.add(getRsaKeyStoreModule(param))
    if (param.useHybrid) result.add(getHybridKeyStoreModule(param))
    return result
}

/**
 * A module is added only when its flag is on and its name is non-null, so a disabled side never
 * yields a module even if a name was given. The null check also smart-casts the name to String for
 * the call below.
 */
fun getTinkModules(param: UseTinkParam): List<Module> {
    val result = mutableListOf<Module>()
    if (param.useRsa && param.rsaSharedPreferencesName != null) {
        result.add(createTinkRsaModule(param.rsaSharedPreferencesName))
    }
    if (param.useAes && param.aesSharedPreferencesName != null) {
        result.add(createTinkAesModule(param.aesSharedPreferencesName))
    }
    return result
}

/**
 * 提供 RSA 操作工具產生的 module
 * @param param 各種設定看 [UseKeyStoreParam]
 *  [RsaKeyStoreSource] 與 [KeyStoreSharedPreferencesHelper] 分別以
 *  [RSA_KEY_SOURCE_NAMED] 和 [RSA_SHAREDPREFERENCES_NAMED] 區分
 * lifecycle: Single
 */
private fun getRsaKeyStoreModule(
    param: UseKeyStoreParam
): Module {
    // Module-wide createdAtStart makes Koin build these singletons when it starts, so a failing
    // key source or a missing preferences name shows up at startup rather than at first injection.
    return module(
        createdAtStart = true
    ) {
        // The helper resolves its source and its preferences helper through the RSA qualifiers, so
        // it never picks up the AES or hybrid instances of the same types.
        single<RsaKeyStoreHelper> {
            return@single RsaKeyStoreHelper(
                rsaKeyStoreSource = get(qualifier = RSA_KEY_SOURCE_NAMED),
                sharedPreferencesHelper = get(
                    qualifier = RSA_SHAREDPREFERENCES_NAMED
                )
            )
        }
        single<RsaKeyStoreSource>(
            qualifier = RSA_KEY_SOURCE_NAMED,
            createdAtStart = true
        ) {
            return@single RsaKeyStoreSource(
                context = androidContext(),
                keySets = param.rsaKeySets,
                transformation = param.rsaAlgorithm
            )
        }
        single<KeyStoreSharedPreferencesHelper>(
            qualifier = RSA_SHAREDPREFERENCES_NAMED
        ) {
            // rsaSharedPreferencesName must be non-null whenever useRsa is set; otherwise !!
            // throws while Koin builds this singleton.
            return@single KeyStoreSharedPreferencesHelper(
                context = androidContext(),
                sharedPreferencesName = param.rsaSharedPreferencesName!!
            )
        }
    }
}

private fun getAesKeyStoreModule(
    param: UseKeyStoreParam
): Module {
    return module(
        createdAtStart = true
    ) {
        single<AesKeyStoreHelper>() {
            return@single AesKeyStoreHelper(
                aesKeyStoreSource = get(qualifier = AES_KEY_SOURCE_NAMED),
                sharedPreferencesHelper = get(
                    qualifier = AES_SHAREDPREFERENCES_NAMED
                )
            )
        }
        single<AesKeyStoreSource>(
            qualifier = AES_KEY_SOURCE_NAMED,
            createdAtStart = true
        ) {
            // Unlike the RSA source, the AES source takes the AES preferences helper instead of a
            // context, so Koin resolves that helper while building it.
            return@single AesKeyStoreSource(
                keySets = param.aesKeySets,
                transformation = param.aesAlgorithm,
                sharedPreferencesHelper = get(
                    qualifier = AES_SHAREDPREFERENCES_NAMED
                )
            )
        }
        single<KeyStoreSharedPreferencesHelper>(
            qualifier = AES_SHAREDPREFERENCES_NAMED
        ) {

            return@single KeyStoreSharedPreferencesHelper(
                context = androidContext(),
                sharedPreferencesName = param.aesSharedPreferencesName!!
            )
        }
    }
}

private fun getHybridKeyStoreModule(
    param: UseKeyStoreParam
): Module {
    return module(
        createdAtStart = true
    ) {
        single<HybridKeyStoreHelper>() {
            return@single HybridKeyStoreHelper(
                hybridKeyStoreSource = get(qualifier = HYBRID_KEY_SOURCE_NAMED),
                sharedPreferencesHelper = get(
                    qualifier = HYBRID_SHAREDPREFERENCES_NAMED
                )
            )
        }
        // The hybrid source needs both a context and the hybrid preferences helper, which combines
        // what the RSA and AES sources each take.
        single<HybridKeyStoreSource>(
            qualifier = HYBRID_KEY_SOURCE_NAMED,
            createdAtStart = true
        ) {
            // The hybrid source has its own pair of algorithms, hybridAesAlgorithm and
            // hybridRsaAlgorithm.
            return@single HybridKeyStoreSource(
                context = androidContext(),
                keySets = param.hybridKeySets,
                aesTransformation = param.hybridAesAlgorithm,
                rsaTransformation = param.hybridRsaAlgorithm,
                sharedPreferencesHelper = get(
                    qualifier = HYBRID_SHAREDPREFERENCES_NAMED
                )
            )
        }
        single<KeyStoreSharedPreferencesHelper>(
            qualifier = HYBRID_SHAREDPREFERENCES_NAMED
        ) {

            // hybridSharedPreferencesName must be non-null when this module is used, or !! throws
            // during startup creation.
            return@single KeyStoreSharedPreferencesHelper(
                context = androidContext(),
                sharedPreferencesName = param.hybridSharedPreferencesName!!
            )
        }
    }
}

/**
 * 使用 tink library 實作
 * @param sharedPreferencesName [SecureRsaPreferences] 的 sharedPreferences name
 */
fun createTinkRsaModule(
    sharedPreferencesName: String = "crypto_rsa_sharedPreferences"
): Module {
    // Without createdAtStart, SecureRsaPreferences is built on its first injection, and with no
    // qualifier it is resolved by type alone.
    return module {
        single<SecureRsaPreferences> {
            return@single SecureRsaPreferences(
                context = androidContext(),
                sharedPreferencesName = sharedPreferencesName
            )
        }
    }
}

/**
 * 使用 tink library實作
 * @param sharedPreferencesName [SecureAesPreferences] 的 sharedPreferences name
 */
fun createTinkAesModule(
    sharedPreferencesName: String = "crypto_aes_sharedPreferences"
): Module {
    // The default name matches the one UseTinkParam falls back to when AES is enabled, so both
    // paths open the same preferences.
    return module {
        single<SecureAesPreferences> {
            return@single SecureAesPreferences(
                context = androidContext(),
                sharedPreferencesName = sharedPreferencesName
            )
        }
    }
}
