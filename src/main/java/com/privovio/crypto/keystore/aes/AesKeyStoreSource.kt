package com.privovio.crypto.keystore.aes

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import com.privovio.crypto.keystore.ANDROID_KEY_STORE
import com.privovio.crypto.keystore.KeyStoreSharedPreferencesHelper
import com.privovio.crypto.keystore.KeyStoreSource
import com.privovio.crypto.keystore.ivSpec
import com.privovio.crypto.keystore.joinIv
import com.privovio.crypto.keystore.splitIv
import com.privovio.crypto.variable.SecurityKeySet
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey

/**
 * AES keys that never leave the Android KeyStore (API 23 and up). A KeyStore key only works with
 * the block mode and padding it was made with, so the transformation of each alias is remembered
 * and a key made for another one is replaced. Block mode and padding names are KeyProperties' own
 * (CBC, GCM, PKCS7Padding, NoPadding).
 * @param transformation 例如 AES/CBC/PKCS7Padding 或 AES/GCM/NoPadding
 */
class AesKeyStoreSource(
    keySets: List<SecurityKeySet.AesKeySet>,
    private val transformation: String,
    private val sharedPreferencesHelper: KeyStoreSharedPreferencesHelper
) : KeyStoreSource {

    private val keyStore = KeyStore.getInstance(ANDROID_KEY_STORE).apply { load(null) }

    init {
        keySets.forEach { createKeyIfNeeded(it.alias) }
    }

    override fun encrypt(alias: String, plain: ByteArray): ByteArray {
        val cipher = Cipher.getInstance(transformation)
        cipher.init(Cipher.ENCRYPT_MODE, getKey(alias))
        return joinIv(cipher.iv, cipher.doFinal(plain))
    }

    override fun decrypt(alias: String, encrypted: ByteArray): ByteArray {
        val (iv, cipherText) = splitIv(encrypted)
        val cipher = Cipher.getInstance(transformation)
        cipher.init(Cipher.DECRYPT_MODE, getKey(alias), ivSpec(transformation, iv))
        return cipher.doFinal(cipherText)
    }

    private fun getKey(alias: String): SecretKey =
        (keyStore.getEntry(alias, null) as? KeyStore.SecretKeyEntry)?.secretKey
            ?: throw IllegalStateException("No AES key for alias $alias")

    private fun createKeyIfNeeded(alias: String) {
        val transformationKey = "$alias.transformation"
        if (keyStore.containsAlias(alias) && sharedPreferencesHelper.getString(transformationKey) == transformation) return
        val (_, blockMode, padding) = transformation.split("/")
        KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEY_STORE).run {
            init(
                KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(blockMode)
                    .setEncryptionPaddings(padding)
                    .setKeySize(256)
                    .build()
            )
            generateKey()
        }
        sharedPreferencesHelper.putString(transformationKey, transformation)
    }
}
