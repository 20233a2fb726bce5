package android.liqi.com.library.cmoney.client.service

/**
 * As a data class, equality and hashing compare both Action and Data.
 */
data class AuthCheckResult(val Action: String, val Data: Data)
