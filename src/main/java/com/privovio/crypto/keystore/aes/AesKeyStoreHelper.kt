/*
 * Binds KeyStoreHelper's Base64 storage to AES keys held in the Android KeyStore.
 */
package com.privovio.crypto.keystore.aes

import com.privovio.crypto.keystore.KeyStoreHelper
import com.privovio.crypto.keystore.KeyStoreSharedPreferencesHelper

class AesKeyStoreHelper(
    aesKeyStoreSource: AesKeyStoreSource,
    sharedPreferencesHelper: KeyStoreSharedPreferencesHelper
) : KeyStoreHelper(aesKeyStoreSource, sharedPreferencesHelper)
