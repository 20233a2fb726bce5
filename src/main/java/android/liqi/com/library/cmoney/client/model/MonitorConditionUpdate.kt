/*
 * Gson-mapped result of a monitor condition update, which getResponse reduces to one of three
 * outcomes.
 */
package android.liqi.com.library.cmoney.client.model

import com.google.gson.annotations.SerializedName

data class MonitorConditionUpdate(
        @SerializedName("IsSuccess")
        var isSuccess: Boolean = false,
        @SerializedName("Error")
        var error: Error = Error(0)) {

    data class Error(
            @SerializedName("Code")
            var code: Int)

    enum class Response {
        SUCCESS,
        TRIAL_LIMIT,
        FAILURE
    }

    /**
     * isSuccess wins over any error code; only code 10001 on a failed result maps to TRIAL_LIMIT,
     * and every other code is FAILURE.
     */
    fun getResponse(): Response {
        return when {
            isSuccess -> Response.SUCCESS
            error.code == TRAIL_LIMIT_RESPONSE_CODE -> Response.TRIAL_LIMIT
            else -> Response.FAILURE
        }
    }


    companion object {
        const val TRAIL_LIMIT_RESPONSE_CODE = 10001
    }
}
