/*
 * Tests the crypto module's preference stores as CryptoHelper wires them through Koin: the
 * Tink-backed AES and RSA preferences, and the keystore-backed AES and hybrid helpers. setUp
 * installs FakeAndroidKeyStore and a BouncyCastle provider so key generation and ciphers run on
 * the JVM. tearDown removes both and stops Koin, because providers and the Koin context are
 * process-wide. Each check writes a value, reads it back, and confirms the raw SharedPreferences
 * text does not contain it in plain form.
 */
package com.privovio.crypto

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.privovio.crypto.di.CryptoHelper
import com.privovio.crypto.di.UseKeyStoreParam
import com.privovio.crypto.di.UseTinkParam
import com.privovio.crypto.keystore.KeyStoreHelper
import com.privovio.crypto.keystore.aes.AesKeyStoreHelper
import com.privovio.crypto.keystore.hybrid.HybridKeyStoreHelper
import com.privovio.crypto.tink.SecureAesPreferences
import com.privovio.crypto.tink.SecurePreferences
import com.privovio.crypto.tink.SecureRsaPreferences
import com.privovio.crypto.variable.SecurityKeySet
import org.bouncycastle.jce.provider.BouncyCastleProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.security.GeneralSecurityException
import java.security.Security

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CryptoTest {

    private val application: Application = ApplicationProvider.getApplicationContext()

    @Before
    fun setUp() {
        FakeAndroidKeyStore.install()
        // Software provider for AES/CBC/PKCS7Padding, the keystore's default transformation.
        if (Security.getProvider("BC") == null) Security.addProvider(BouncyCastleProvider())
    }

    @After
    fun tearDown() {
        stopKoin()
        FakeAndroidKeyStore.uninstall()
        Security.removeProvider("BC")
    }

    /**
     * Reads the raw stored string straight from SharedPreferences, bypassing any decryption.
     */
    private fun storedValue(fileName: String, key: String) =
        application.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, null)

    private fun checkTink(preferences: SecurePreferences, fileName: String) {
        preferences.putString("token", "secret-value")

        assertEquals("secret-value", preferences.getString("token"))
        assertFalse(storedValue(fileName, "token")!!.contains("secret"))
        // A value is bound to its key: copied under another key it no longer decrypts.
        application.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit()
            .putString("copy", storedValue(fileName, "token")).commit()
        // Reading the copied value is expected to throw GeneralSecurityException, not to return a
        // wrong value or null.
        assertTrue(runCatching { preferences.getString("copy") }.exceptionOrNull() is GeneralSecurityException)
    }

    @Test
    fun tinkPreferencesAsAppWiresThemRoundTrip() {
        CryptoHelper.init(application = application, useTinkParam = UseTinkParam())
        val koin = GlobalContext.get()

        // Each Tink store is checked against the preferences file name it writes to when
        // CryptoHelper is given UseTinkParam defaults.
        checkTink(koin.get<SecureAesPreferences>(), "crypto_aes_sharedPreferences")
        checkTink(koin.get<SecureRsaPreferences>(), "crypto_rsa_sharedPreferences")
    }

    private fun checkKeyStore(helper: KeyStoreHelper, alias: String, fileName: String) {
        // A fresh alias has no saved value yet, so the first read is expected to return null.
        assertNull(helper.getString(alias, "token"))
        // The value mixes non-ASCII and ASCII text, so the round trip covers multi-byte UTF-8.
        helper.saveString(alias, "token", "秘密 value")

        assertEquals("秘密 value", helper.getString(alias, "token"))
        assertFalse(storedValue(fileName, "token")!!.contains("value"))
    }

    @Test
    fun keyStoreAesAndHybridSourcesRoundTrip() {
        // Each keystore source gets its own preferences file and key alias, and checkKeyStore uses
        // those same names.
        CryptoHelper.init(
            application = application,
            useKeyStoreParam = UseKeyStoreParam(
                useAes = true,
                aesSharedPreferencesName = "aes_prefs",
                aesKeySets = listOf(SecurityKeySet.AesKeySet("aes_key")),
                useHybrid = true,
                hybridSharedPreferencesName = "hybrid_prefs",
                hybridKeySets = listOf(SecurityKeySet.HybridKeySet("hybrid_key"))
            )
        )
        val koin = GlobalContext.get()

        checkKeyStore(koin.get<AesKeyStoreHelper>(), "aes_key", "aes_prefs")
        checkKeyStore(koin.get<HybridKeyStoreHelper>(), "hybrid_key", "hybrid_prefs")
    }
}
