/*
 * Pairs a numeric code with a message so both travel as a throwable exception.
 */
package com.privovio.android_backend.service.notification

data class NotificationException(
    val code: Int,
    override val message: String,
) : Exception()
