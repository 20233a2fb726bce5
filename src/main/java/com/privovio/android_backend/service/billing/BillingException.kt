/*
 * Exception that carries a numeric billing code alongside its message.
 */
package com.privovio.android_backend.service.billing

data class BillingException(val code: Int, override val message: String) : Exception()
