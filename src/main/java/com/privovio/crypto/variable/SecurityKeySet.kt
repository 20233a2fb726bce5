package com.privovio.crypto.variable

/**
 * 一把金鑰的設定, [alias] 是它在 Android KeyStore 裡的名字
 */
sealed class SecurityKeySet(val alias: String) {
    class AesKeySet(alias: String) : SecurityKeySet(alias)
    class RsaKeySet(alias: String) : SecurityKeySet(alias)
    class HybridKeySet(alias: String) : SecurityKeySet(alias)
}
