/*
 * Supplies SecurePreferences' encrypt and decrypt with an AES-GCM Aead built from the keyset that
 * the base class loads or creates under this keyset name.
 */
package com.privovio.crypto.tink

import android.content.Context
import com.google.crypto.tink.Aead
import com.google.crypto.tink.aead.AeadKeyTemplates

/**
 * 以 Tink AES256-GCM 加密值的 SharedPreferences
 */
class SecureAesPreferences(context: Context, sharedPreferencesName: String) : SecurePreferences(
    context = context,
    sharedPreferencesName = sharedPreferencesName,
    keyTemplate = AeadKeyTemplates.AES256_GCM,
    keysetName = "crypto_tink_aes_keyset"
) {

    /**
     * Reading keysetHandle here works because the base class initializes its properties before
     * this class does.
     */
    private val aead: Aead = keysetHandle.getPrimitive(Aead::class.java)

    override fun encrypt(plain: ByteArray, associatedData: ByteArray): ByteArray =
        aead.encrypt(plain, associatedData)

    override fun decrypt(encrypted: ByteArray, associatedData: ByteArray): ByteArray =
        aead.decrypt(encrypted, associatedData)
}
