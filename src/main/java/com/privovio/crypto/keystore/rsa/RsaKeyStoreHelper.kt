/*
 * Passes the RSA key store source and the shared preferences helper to the KeyStoreHelper base and
 * adds nothing of its own.
 */
package com.privovio.crypto.keystore.rsa

import com.privovio.crypto.keystore.KeyStoreHelper
import com.privovio.crypto.keystore.KeyStoreSharedPreferencesHelper

class RsaKeyStoreHelper(
    rsaKeyStoreSource: RsaKeyStoreSource,
    sharedPreferencesHelper: KeyStoreSharedPreferencesHelper
) : KeyStoreHelper(rsaKeyStoreSource, sharedPreferencesHelper)
