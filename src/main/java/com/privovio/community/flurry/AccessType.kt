/*
 * Maps a pro flag to the access label that forum events send.
 */
package com.privovio.community.flurry

enum class AccessType(val value: String) {
    FREE("free"),
    PRO("pro");

    companion object {
        fun getType(isPro: Boolean): AccessType {
            return if (isPro) PRO else FREE
        }
    }
}
