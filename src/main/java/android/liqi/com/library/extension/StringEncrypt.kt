/*
 * Hashes the string's UTF-8 bytes with MD5, returning 32 lowercase hex digits.
 */
package android.liqi.com.library.extension

import java.security.MessageDigest

fun String.md5(): String {
    val md = MessageDigest.getInstance("MD5")
    return md.digest(this.toByteArray()).joinToString("") { String.format("%02X", it) }.lowercase()
}
