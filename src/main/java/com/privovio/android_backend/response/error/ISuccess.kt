package com.privovio.android_backend.response.error

/**
 * The common interface to check success or not.
 */
interface ISuccess {

    /** The [errorCode] of the response. */
    fun getErrorCode(): Int

    /** The [errorMessage] of the response if have. */
    fun getErrorMessage(): String

    /** Check response is success or not. */
    fun isResponseSuccess(): Boolean

    /**
     * Fallbacks for errorCode and errorMessage when a response supplies none.
     */
    companion object {
        /** 預設的 [errorCode] , -101. */
        const val DEFAULT_ERROR_CODE = -101

        /** 預設的 [errorMessage] , Default Message. */
        const val DEFAULT_ERROR_MESSAGE = "Default Message"
    }
}
