package com.privovio.crypto.di

import com.privovio.crypto.variable.SecurityKeySet

/**
 * All flags default to false and all key lists to empty, so a default instance turns nothing on.
 * Algorithms use the algorithm/mode/padding form.
 */
data class UseKeyStoreParam(
    val useRsa: Boolean = false,
    val rsaAlgorithm: String = "RSA/ECB/PKCS1Padding",
    val rsaSharedPreferencesName: String? = null,
    val rsaKeySets: List<SecurityKeySet.RsaKeySet> = emptyList(),
    val useAes: Boolean = false,
    val aesAlgorithm: String = "AES/CBC/PKCS7Padding",
    val aesSharedPreferencesName: String? = null,
    val aesKeySets: List<SecurityKeySet.AesKeySet> = emptyList(),
    val useHybrid: Boolean = false,
    val hybridAesAlgorithm: String = "AES/CBC/PKCS7Padding",
    val hybridRsaAlgorithm: String = "RSA/ECB/PKCS1Padding",
    val hybridSharedPreferencesName: String? = null,
    val hybridKeySets: List<SecurityKeySet.HybridKeySet> = emptyList()
)
