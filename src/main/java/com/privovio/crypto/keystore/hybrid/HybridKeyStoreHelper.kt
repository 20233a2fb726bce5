/*
 * Binds KeyStoreHelper's Base64 storage to RSA-wrapped AES keys from HybridKeyStoreSource.
 */
package com.privovio.crypto.keystore.hybrid

import com.privovio.crypto.keystore.KeyStoreHelper
import com.privovio.crypto.keystore.KeyStoreSharedPreferencesHelper

class HybridKeyStoreHelper(
    hybridKeyStoreSource: HybridKeyStoreSource,
    sharedPreferencesHelper: KeyStoreSharedPreferencesHelper
) : KeyStoreHelper(hybridKeyStoreSource, sharedPreferencesHelper)
