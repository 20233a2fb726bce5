/*
 * Groups request-level constants as compile-time values in one singleton.
 */
package com.privovio.android_backend.request

object Constant {
    /** Android 用 2. */
    const val DEVICE = 2
}
