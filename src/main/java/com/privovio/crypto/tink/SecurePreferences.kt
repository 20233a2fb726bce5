package com.privovio.crypto.tink

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import com.google.crypto.tink.KeysetHandle
import com.google.crypto.tink.integration.android.AndroidKeysetManager

/**
 * SharedPreferences whose values are encrypted by Tink. The Tink keyset lives in the same file,
 * itself encrypted by a master key of the Android KeyStore; where the KeyStore can't be used
 * (e.g. Robolectric) Tink keeps the keyset unencrypted. Each value is bound to its key, so a value
 * copied under another key does not decrypt.
 */
abstract class SecurePreferences(
    context: Context,
    sharedPreferencesName: String,
    keyTemplate: com.google.crypto.tink.proto.KeyTemplate,
    keysetName: String
) {

    private val preferences: SharedPreferences =
        context.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE)

    protected val keysetHandle: KeysetHandle = AndroidKeysetManager.Builder()
        .withSharedPref(context, keysetName, sharedPreferencesName)
        .withKeyTemplate(keyTemplate)
        .withMasterKeyUri("android-keystore://${keysetName}_master_key")
        .build()
        .keysetHandle

    protected abstract fun encrypt(plain: ByteArray, associatedData: ByteArray): ByteArray

    protected abstract fun decrypt(encrypted: ByteArray, associatedData: ByteArray): ByteArray

    fun putString(key: String, value: String) {
        val encrypted = encrypt(value.toByteArray(Charsets.UTF_8), key.toByteArray(Charsets.UTF_8))
        preferences.edit().putString(key, Base64.encodeToString(encrypted, Base64.NO_WRAP)).apply()
    }

    fun getString(key: String, defaultValue: String? = null): String? {
        val saved = preferences.getString(key, null) ?: return defaultValue
        return String(decrypt(Base64.decode(saved, Base64.NO_WRAP), key.toByteArray(Charsets.UTF_8)), Charsets.UTF_8)
    }

    fun remove(key: String) {
        preferences.edit().remove(key).apply()
    }
}
