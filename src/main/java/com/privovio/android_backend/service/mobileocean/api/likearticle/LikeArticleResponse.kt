package com.privovio.android_backend.service.mobileocean.api.likearticle

import com.google.gson.annotations.SerializedName

/**
 * Wraps the nullable flag that Gson reads from the "IsSuccess" key.
 */
data class LikeArticleResponse(@SerializedName("IsSuccess") val isSuccess: Boolean?)
