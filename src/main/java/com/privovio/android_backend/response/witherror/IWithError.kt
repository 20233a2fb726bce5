package com.privovio.android_backend.response.witherror

/**
 * 定義是攜帶報錯資訊的 Response, 並提供轉換為真實 Response 的介面。
 * @param T 真實 Response 的型別
 */
interface IWithError<T> {

    /**
     * Turns this error-carrying wrapper into the real response of type T.
     */
    fun toRealResponse(): T

}
