/*
 * Holds an error's numeric code and message, which Gson reads from the Code and Message keys.
 */
package android.liqi.com.library.cmoney.client.model

import com.google.gson.annotations.SerializedName

/**
 * Both parameters have defaults, so Kotlin also generates a no-argument constructor.
 */
data class IISError(
    @SerializedName("Code")
    val code: Int = 0,

    @SerializedName("Message")
    val msg: String = ""
)
