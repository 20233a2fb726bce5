package com.privovio.crypto.tink

import android.content.Context
import com.google.crypto.tink.HybridDecrypt
import com.google.crypto.tink.HybridEncrypt
import com.google.crypto.tink.hybrid.HybridKeyTemplates

/**
 * SharedPreferences encrypted with a public/private key pair: values are encrypted with the public
 * half and only the private half decrypts them. Tink offers no RSA encryption, so the pair is its
 * ECIES P-256 hybrid scheme (HKDF-SHA256, AES128-GCM).
 */
class SecureRsaPreferences(context: Context, sharedPreferencesName: String) : SecurePreferences(
    context = context,
    sharedPreferencesName = sharedPreferencesName,
    keyTemplate = HybridKeyTemplates.ECIES_P256_HKDF_HMAC_SHA256_AES128_GCM,
    keysetName = "crypto_tink_rsa_keyset"
) {

    private val hybridEncrypt: HybridEncrypt = keysetHandle.publicKeysetHandle.getPrimitive(HybridEncrypt::class.java)
    private val hybridDecrypt: HybridDecrypt = keysetHandle.getPrimitive(HybridDecrypt::class.java)

    override fun encrypt(plain: ByteArray, associatedData: ByteArray): ByteArray =
        hybridEncrypt.encrypt(plain, associatedData)

    override fun decrypt(encrypted: ByteArray, associatedData: ByteArray): ByteArray =
        hybridDecrypt.decrypt(encrypted, associatedData)
}
