/*
 * Registers a JVM security provider named AndroidKeyStore that answers KeyStore, AES KeyGenerator
 * and RSA KeyPairGenerator lookups. The generators create software keys from SunJCE and SunRsaSign
 * and record them in the shared keys map, under the alias from the KeyGenParameterSpec they were
 * initialised with. FakeKeyStore reads that same map, returning secret keys directly and key pairs
 * as a private key plus a certificate wrapping the public key. install empties the map so each
 * test starts without keys, and storing entries through the KeyStore API throws, so keys enter
 * only through the generators.
 */
package com.privovio.crypto

import android.security.keystore.KeyGenParameterSpec
import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.KeyPairGeneratorSpi
import java.security.KeyStore
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.PublicKey
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import javax.crypto.KeyGenerator
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey

/**
 * Robolectric has no "AndroidKeyStore" provider; this one keeps software keys in memory under the
 * same names, so the code's own KeyStore calls can run on the JVM.
 */
object FakeAndroidKeyStore {
    /**
     * Values are SecretKey from the AES generator or KeyPair from the RSA generator, keyed by
     * alias. The map lives in an object, so every FakeKeyStore and generator instance shares it.
     */
    private val keys = mutableMapOf<String, Any>()

    fun install() {
        keys.clear()
        // The provider is added only if none of that name is registered, so repeated installs do
        // not stack.
        if (Security.getProvider("AndroidKeyStore") == null) Security.addProvider(FakeProvider())
    }

    /** Providers are JVM-wide: left installed, this one breaks TLS in later tests. */
    fun uninstall() = Security.removeProvider("AndroidKeyStore")

    /**
     * The put entries map algorithm names to class names, which the JCA instantiates by
     * reflection. That is why the Spi classes are public with no-argument constructors.
     */
    class FakeProvider : Provider("AndroidKeyStore", 1.0, "in-memory test key store") {
        init {
            put("KeyStore.AndroidKeyStore", FakeKeyStore::class.java.name)
            put("KeyGenerator.AES", FakeAesGenerator::class.java.name)
            put("KeyPairGenerator.RSA", FakeRsaGenerator::class.java.name)
        }
    }

    class FakeAesGenerator : KeyGeneratorSpi() {
        private lateinit var spec: KeyGenParameterSpec
        override fun engineInit(random: SecureRandom?) = Unit
        /**
         * Expects a KeyGenParameterSpec, and the cast throws for any other spec. The other init
         * overloads ignore their arguments and leave spec unset, so generating after them would
         * throw.
         */
        override fun engineInit(params: AlgorithmParameterSpec?, random: SecureRandom?) {
            spec = params as KeyGenParameterSpec
        }
        override fun engineInit(keysize: Int, random: SecureRandom?) = Unit
        /**
         * A keySize of 0 or less falls back to 256 bits. The generated key is also recorded under
         * the spec's alias so FakeKeyStore can return it.
         */
        override fun engineGenerateKey(): SecretKey =
            KeyGenerator.getInstance("AES", "SunJCE").apply { init(spec.keySize.takeIf { it > 0 } ?: 256) }
                .generateKey().also { keys[spec.keystoreAlias] = it }
    }

    class FakeRsaGenerator : KeyPairGeneratorSpi() {
        private lateinit var spec: KeyGenParameterSpec
        override fun initialize(keysize: Int, random: SecureRandom?) = Unit
        override fun initialize(params: AlgorithmParameterSpec?, random: SecureRandom?) {
            spec = params as KeyGenParameterSpec
        }
        /**
         * Always generates 2048-bit RSA regardless of the spec, and records the pair under the
         * spec's alias.
         */
        override fun generateKeyPair(): KeyPair =
            KeyPairGenerator.getInstance("RSA", "SunRsaSign").apply { initialize(2048) }
                .generateKeyPair().also { keys[spec.keystoreAlias] = it }
    }

    /**
     * A minimal certificate that only carries a public key. verify accepts anything and the
     * encoding is the raw key bytes, enough for callers that take getPublicKey from a
     * PrivateKeyEntry.
     */
    class PublicKeyCertificate(private val key: PublicKey) : Certificate("X.509") {
        override fun getEncoded(): ByteArray = key.encoded
        override fun verify(key: PublicKey?) = Unit
        override fun verify(key: PublicKey?, sigProvider: String?) = Unit
        override fun toString() = "certificate of $key"
        override fun getPublicKey(): PublicKey = key
    }

    class FakeKeyStore : KeyStoreSpi() {
        /**
         * For a key pair this returns the private half. A missing alias gives null, and the
         * password is ignored.
         */
        override fun engineGetKey(alias: String, password: CharArray?): Key? = when (val key = keys[alias]) {
            is KeyPair -> key.private
            else -> key as Key?
        }
        /**
         * Entries are built from the map on each call, so no separate entry state needs keeping in
         * step.
         */
        override fun engineGetEntry(alias: String, protParam: KeyStore.ProtectionParameter?): KeyStore.Entry? =
            when (val key = keys[alias]) {
                is KeyPair -> KeyStore.PrivateKeyEntry(key.private, arrayOf(PublicKeyCertificate(key.public)))
                is SecretKey -> KeyStore.SecretKeyEntry(key)
                else -> null
            }
        override fun engineGetCertificate(alias: String): Certificate? =
            (keys[alias] as? KeyPair)?.let { PublicKeyCertificate(it.public) }
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? =
            engineGetCertificate(alias)?.let { arrayOf(it) }
        override fun engineContainsAlias(alias: String) = keys.containsKey(alias)
        override fun engineDeleteEntry(alias: String) {
            keys.remove(alias)
        }
        /**
         * Enumerates a copy of the aliases, so deleting while enumerating does not disturb the
         * iteration.
         */
        override fun engineAliases(): Enumeration<String> = Collections.enumeration(keys.keys.toList())
        override fun engineSize() = keys.size
        override fun engineIsKeyEntry(alias: String) = keys.containsKey(alias)
        override fun engineIsCertificateEntry(alias: String) = false
        /**
         * No creation time is stored, so the current time is returned.
         */
        override fun engineGetCreationDate(alias: String) = Date()
        override fun engineGetCertificateAlias(cert: Certificate?): String? = null
        /**
         * Load and store do nothing because keys live only in the map.
         */
        override fun engineLoad(stream: InputStream?, password: CharArray?) = Unit
        override fun engineStore(stream: OutputStream?, password: CharArray?) = Unit
        /**
         * Importing keys is unsupported; a key exists here only after a generator creates it.
         */
        override fun engineSetKeyEntry(alias: String, key: Key?, password: CharArray?, chain: Array<out Certificate>?) =
            throw UnsupportedOperationException()
        override fun engineSetKeyEntry(alias: String, key: ByteArray?, chain: Array<out Certificate>?) =
            throw UnsupportedOperationException()
        override fun engineSetCertificateEntry(alias: String, cert: Certificate?) =
            throw UnsupportedOperationException()
    }
}
