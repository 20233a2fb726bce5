/*
 * Pairs a URL with a flag saying whether it counts as a dynamic link.
 */
package com.privovio.laochien.model

data class CheckIsDynamicLinkResult(
    val url: String,
    val isDynamicLink: Boolean
)
