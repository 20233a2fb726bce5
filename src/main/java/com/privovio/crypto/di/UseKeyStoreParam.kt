package com.privovio.crypto.di

import com.privovio.crypto.variable.SecurityKeySet

/**
 * 使用到的加解密設定
 * @param useAes 是否使用 AES 加密
 * @param useRsa 是否使用 RSA 加密
 * @param useHybrid 是否使用 Hybrid 加密
 * @param aesAlgorithm 使用 AES 的演算法 (useAes 是 true 才有作用)
 * @param rsaAlgorithm 使用 RSA 的演算法 (useRsa 是 true 才有作用)
 * @param hybridAesAlgorithm Hybrid 使用的 AES 演算法 (useHybrid 是 true 才有作用)
 * @param hybridRsaAlgorithm Hybrid 使用的 RSA 演算法 (useHybrid 是 true 才有作用)
 * @param aesSharedPreferencesName AES sharedPreferences 的名字 (useAes 是 true 必填)
 * @param rsaSharedPreferencesName RSA sharedPreferences 的名字 (useRsa 是 true 必填)
 * @param hybridSharedPreferencesName Hybrid sharedPreferences 的名字 (useHybrid 是 true 必填)
 * @param aesKeySets AES KeySet 列表
 * @param rsaKeySets RSA KeySet 列表
 * @param hybridKeySets Hybrid KeySet 列表
 *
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
