/*
 * One popular stock entry: key, name and ranking, each null when the reply omits it.
 */
package com.privovio.android_backend.service.mobileocean.api.getpopularstocks.responsebody

import com.google.gson.annotations.SerializedName

data class PopularStock(
    @SerializedName("Key")
    val key: String?,
    @SerializedName("Name")
    val name: String?,
    @SerializedName("Ranking")
    val ranking: Int?
)
