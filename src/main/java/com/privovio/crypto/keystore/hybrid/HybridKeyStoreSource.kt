/*
 * Encrypts data with a per-alias AES key that is stored RSA-encrypted in the same preferences.
 * Each call unwraps that key through RsaKeyStoreSource and then runs the AES cipher. The
 * constructor creates any missing wrapped keys, so encrypt and decrypt work only for aliases
 * passed in; any other alias throws IllegalStateException. Output is laid out by joinIv as [iv
 * length][iv][cipher text].
 */
package com.privovio.crypto.keystore.hybrid

import android.content.Context
import android.util.Base64
import com.privovio.crypto.keystore.KeyStoreSharedPreferencesHelper
import com.privovio.crypto.keystore.KeyStoreSource
import com.privovio.crypto.keystore.ivSpec
import com.privovio.crypto.keystore.joinIv
import com.privovio.crypto.keystore.rsa.RsaKeyStoreSource
import com.privovio.crypto.keystore.splitIv
import com.privovio.crypto.variable.SecurityKeySet
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.spec.SecretKeySpec

/**
 * An AES key per alias, kept in [sharedPreferencesHelper] wrapped by an RSA key pair of the
 * Android KeyStore under the same alias. Works before API 23, where the KeyStore holds no AES
 * keys, and has no size limit.
 */
class HybridKeyStoreSource(
    context: Context,
    keySets: List<SecurityKeySet.HybridKeySet>,
    private val aesTransformation: String,
    rsaTransformation: String,
    private val sharedPreferencesHelper: KeyStoreSharedPreferencesHelper
) : KeyStoreSource {

    /**
     * Built with one RSA key set per alias, so the RSA pair that wraps an AES key shares that
     * key's alias.
     */
    private val rsaSource = RsaKeyStoreSource(
        context = context,
        keySets = keySets.map { SecurityKeySet.RsaKeySet(it.alias) },
        transformation = rsaTransformation
    )

    init {
        keySets.forEach { keySet ->
            if (sharedPreferencesHelper.getString(wrappedKeyName(keySet.alias)) == null) {
                val aesKey = KeyGenerator.getInstance("AES").apply { init(256) }.generateKey().encoded
                val wrapped = rsaSource.encrypt(keySet.alias, aesKey)
                sharedPreferencesHelper.putString(wrappedKeyName(keySet.alias), Base64.encodeToString(wrapped, Base64.NO_WRAP))
            }
        }
    }

    override fun encrypt(alias: String, plain: ByteArray): ByteArray {
        val cipher = Cipher.getInstance(aesTransformation)
        cipher.init(Cipher.ENCRYPT_MODE, aesKey(alias))
        return joinIv(cipher.iv, cipher.doFinal(plain))
    }

    override fun decrypt(alias: String, encrypted: ByteArray): ByteArray {
        val (iv, cipherText) = splitIv(encrypted)
        val cipher = Cipher.getInstance(aesTransformation)
        // ivSpec gives GCMParameterSpec for a GCM transformation and IvParameterSpec otherwise; a
        // null IV, as in ECB, passes no parameters.
        cipher.init(Cipher.DECRYPT_MODE, aesKey(alias), ivSpec(aesTransformation, iv))
        return cipher.doFinal(cipherText)
    }

    private fun aesKey(alias: String): SecretKeySpec {
        val wrapped = sharedPreferencesHelper.getString(wrappedKeyName(alias))
            ?: throw IllegalStateException("No hybrid key for alias $alias")
        // Each call unwraps the stored key with RSA again instead of caching it.
        return SecretKeySpec(rsaSource.decrypt(alias, Base64.decode(wrapped, Base64.NO_WRAP)), "AES")
    }

    private fun wrappedKeyName(alias: String) = "$alias.wrapped_aes_key"
}
