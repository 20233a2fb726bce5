/*
 * Reads fields from the JSON string in a notification's commonParameter, yielding null when the
 * JSON cannot be parsed or the key is absent.
 */
package com.privovio.laochien.extension

import com.privovio.notify_library.variable.CommonNotification

import org.json.JSONException
import org.json.JSONObject

fun CommonNotification.getWebUrl(): String? {
    return try {
        val jsonObject = JSONObject(commonParameter)
        jsonObject.getString("webUrl")
    } catch (exception: JSONException){
        null
    }
}

val CommonNotification.webUrl: String?
    @JvmName("webUrl") get() = getWebUrl()

fun CommonNotification.getMediaId(): Long? {
    return try {
        val jsonObject = JSONObject(commonParameter)
        // A mediaId value that is not a whole number also gives null.
        jsonObject.getString("mediaId").toLongOrNull()
    } catch (exception: JSONException){
        null
    }
}
