package com.privovio.android_backend.response.error

/**
 * The common interface to check success or not.
 */
interface ISuccess {

    /** The [errorCode] of the response. */
    val errorCode: Int

    /** The [errorMessage] of the response if have. */
    val errorMessage: String

    /** Check response is success or not. */
    val isResponseSuccess: Boolean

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
