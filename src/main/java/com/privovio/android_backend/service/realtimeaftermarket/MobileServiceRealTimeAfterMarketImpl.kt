/*
 * Runs the DtNo request on the I/O dispatcher and returns its body as a Result. The member fields
 * are filled in from MemberApiParam, so callers pass only the table number and, if needed, the
 * extra fields.
 */
package com.privovio.android_backend.service.realtimeaftermarket

import com.privovio.android_backend.exception.bodyOrThrow
import com.privovio.android_backend.request.MemberApiParam
import com.privovio.android_backend.service.realtimeaftermarket.api.getdtno.DtnoData
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MobileServiceRealTimeAfterMarketImpl(
    private val service: MobileServiceRealTimeAfterMarket,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) {

    /**
     * 取得 DtNo 資料表, 例如 4210983 是全部股票的代號與名稱
     */
    suspend fun getDtno(
        apiParam: MemberApiParam,
        groupId: Long,
        g: String = "",
        hd: String = "",
        hdm: String = "",
        key: Int = 0
    ): Result<DtnoData> = withContext(ioDispatcher) {
        // Exceptions from the network call or from bodyOrThrow become a failed Result instead of
        // propagating. The empty-string and zero defaults are non-null, so Retrofit still sends
        // them as form fields.
        runCatching {
            service.getDtno(
                groupId = groupId,
                g = g,
                hd = hd,
                hdm = hdm,
                key = key,
                appId = apiParam.appId,
                guid = apiParam.guid,
                authToken = apiParam.authToken
            ).bodyOrThrow()
        }
    }
}
