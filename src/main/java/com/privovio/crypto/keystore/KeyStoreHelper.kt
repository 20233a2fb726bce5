package com.privovio.crypto.keystore

import android.util.Base64
import java.security.spec.AlgorithmParameterSpec
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.IvParameterSpec

/**
 * Encrypts and decrypts with the key stored under an alias.
 */
interface KeyStoreSource {
    fun encrypt(alias: String, plain: ByteArray): ByteArray
    fun decrypt(alias: String, encrypted: ByteArray): ByteArray
}

/**
 * Keeps strings encrypted by [source] in [sharedPreferencesHelper], as Base64.
 */
abstract class KeyStoreHelper(
    private val source: KeyStoreSource,
    private val sharedPreferencesHelper: KeyStoreSharedPreferencesHelper
) {

    fun saveString(alias: String, key: String, value: String) {
        val encrypted = source.encrypt(alias, value.toByteArray(Charsets.UTF_8))
        sharedPreferencesHelper.putString(key, Base64.encodeToString(encrypted, Base64.NO_WRAP))
    }

    /** Null when nothing is saved under [key]. */
    fun getString(alias: String, key: String): String? {
        val saved = sharedPreferencesHelper.getString(key) ?: return null
        return String(source.decrypt(alias, Base64.decode(saved, Base64.NO_WRAP)), Charsets.UTF_8)
    }

    fun remove(key: String) = sharedPreferencesHelper.remove(key)
}

internal const val ANDROID_KEY_STORE = "AndroidKeyStore"

/**
 * Puts the IV (if the mode has one) in front of the cipher text: [iv length][iv][cipher text].
 */
internal fun joinIv(iv: ByteArray?, cipherText: ByteArray): ByteArray =
    byteArrayOf((iv?.size ?: 0).toByte()) + (iv ?: ByteArray(0)) + cipherText

internal fun splitIv(encrypted: ByteArray): Pair<ByteArray?, ByteArray> {
    val ivSize = encrypted[0].toInt()
    val iv = if (ivSize == 0) null else encrypted.copyOfRange(1, 1 + ivSize)
    return iv to encrypted.copyOfRange(1 + ivSize, encrypted.size)
}

/** The IV of a block mode in the form its cipher takes; null for a mode without IV (ECB). */
internal fun ivSpec(transformation: String, iv: ByteArray?): AlgorithmParameterSpec? = iv?.let {
    if (transformation.contains("/GCM/", ignoreCase = true)) GCMParameterSpec(128, it) else IvParameterSpec(it)
}
