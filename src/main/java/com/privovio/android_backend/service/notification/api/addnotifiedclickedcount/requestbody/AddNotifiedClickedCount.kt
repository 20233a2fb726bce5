/*
 * Gson request body in which each field is written under the capitalized JSON name from its
 * SerializedName annotation. Every field is a non-null Kotlin type, so each key is sent with a
 * value.
 */
package com.privovio.android_backend.service.notification.api.addnotifiedclickedcount.requestbody

import com.google.gson.annotations.SerializedName

data class AddNotifiedClickedCount(
    @SerializedName("Sn")
    val sn: Int,
    @SerializedName("AppId")
    val appId: Int,
    @SerializedName("PushToken")
    val pushToken: String,
    @SerializedName("Title")
    val title: String,
    @SerializedName("Content")
    val content: String,
    @SerializedName("TargetType")
    val targetType: Int,
    @SerializedName("CommonTargetType")
    val commonTargetType: Int
)
