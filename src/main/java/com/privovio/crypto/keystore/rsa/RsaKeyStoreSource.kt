/*
 * Encrypts and decrypts bytes with RSA key pairs held in the Android KeyStore, each looked up by
 * alias. Construction makes sure every configured alias has a pair, so encrypt and decrypt can
 * expect the entry to exist. Each call builds a new Cipher of the given transformation: encrypt
 * uses the public key from the alias's certificate, and decrypt uses the private key entry.
 */
package com.privovio.crypto.keystore.rsa

import android.content.Context
import android.os.Build
import android.security.KeyPairGeneratorSpec
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import com.privovio.crypto.keystore.ANDROID_KEY_STORE
import com.privovio.crypto.keystore.KeyStoreSource
import com.privovio.crypto.variable.SecurityKeySet
import java.math.BigInteger
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.util.Calendar
import javax.crypto.Cipher
import javax.security.auth.x500.X500Principal

/**
 * RSA key pairs kept in the Android KeyStore; data is encrypted with the public key and
 * decrypted with the private key, so one call holds at most keySize / 8 - 11 bytes (PKCS1).
 * Before API 23 the pair is made through KeyPairGeneratorSpec, which needs [context].
 * @param transformation 例如 RSA/ECB/PKCS1Padding
 */
class RsaKeyStoreSource(
    private val context: Context,
    keySets: List<SecurityKeySet.RsaKeySet>,
    private val transformation: String
) : KeyStoreSource {

    /**
     * The AndroidKeyStore must be loaded, with a null parameter, before any alias can be looked
     * up.
     */
    private val keyStore = KeyStore.getInstance(ANDROID_KEY_STORE).apply { load(null) }

    init {
        // Runs during construction, so any key generation happens on the thread that builds this
        // object.
        keySets.forEach { createKeyIfNeeded(it.alias) }
    }

    override fun encrypt(alias: String, plain: ByteArray): ByteArray =
        Cipher.getInstance(transformation).run {
            // The public key is taken from the certificate stored with the pair.
            init(Cipher.ENCRYPT_MODE, keyStore.getCertificate(alias).publicKey)
            doFinal(plain)
        }

    override fun decrypt(alias: String, encrypted: ByteArray): ByteArray =
        Cipher.getInstance(transformation).run {
            // The alias must hold a private key entry, or the cast fails.
            init(Cipher.DECRYPT_MODE, (keyStore.getEntry(alias, null) as KeyStore.PrivateKeyEntry).privateKey)
            doFinal(encrypted)
        }

    private fun createKeyIfNeeded(alias: String) {
        // An existing pair is kept, so building the source again reuses the same keys and earlier
        // ciphertext still decrypts.
        if (keyStore.containsAlias(alias)) return
        val generator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, ANDROID_KEY_STORE)
        // From API 23 the key allows PKCS1 or OAEP padding with SHA-256 or SHA-1 digests, so the
        // transformation must use one of these.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            generator.initialize(
                KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1, KeyProperties.ENCRYPTION_PADDING_RSA_OAEP)
                    .setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA1)
                    .setKeySize(2048)
                    .build()
            )
        } else {
            // The older spec needs a self-signed certificate validity window; here it runs from
            // now to 30 years ahead.
            val start = Calendar.getInstance()
            val end = Calendar.getInstance().apply { add(Calendar.YEAR, 30) }
            @Suppress("DEPRECATION")
            generator.initialize(
                KeyPairGeneratorSpec.Builder(context)
                    .setAlias(alias)
                    .setSubject(X500Principal("CN=$alias"))
                    .setSerialNumber(BigInteger.ONE)
                    .setStartDate(start.time)
                    .setEndDate(end.time)
                    .build()
            )
        }
        // Generating the pair also stores it in the KeyStore under the alias, so the returned pair
        // isn't needed.
        generator.generateKeyPair()
    }
}
