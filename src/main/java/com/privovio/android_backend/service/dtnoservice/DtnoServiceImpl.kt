/*
 * Fetches a table through DtnoService and turns each row into an object of the caller's class by
 * pairing its cells with the column titles.
 */
package com.privovio.android_backend.service.dtnoservice

import com.google.gson.Gson
import com.privovio.android_backend.exception.bodyOrThrow
import com.privovio.android_backend.request.MemberApiParam
import com.privovio.android_backend.service.realtimeaftermarket.api.getdtno.DtnoData
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DtnoServiceImpl(
    private val gson: Gson,
    private val service: DtnoService,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) {

    /**
     * Reads the table and turns each row into a T through its column titles.
     */
    suspend fun <T> getDtno(
        apiParam: MemberApiParam,
        dtNo: Long,
        paramStr: String,
        rowType: Class<T>
    ): Result<List<T>> = withContext(ioDispatcher) {
        runCatching {
            val table: DtnoData = service.getDtnoData(
                dtNo = dtNo,
                paramStr = paramStr,
                appId = apiParam.appId,
                guid = apiParam.guid,
                authToken = apiParam.authToken
            ).bodyOrThrow()
            val titles = table.title.orEmpty()
            // zip pairs titles and cells by position and stops at the shorter, so titles [A, B]
            // with cells [x, y, z] give {A: x, B: y}, and a repeated title keeps its last cell.
            // Null rows are skipped, and a null title list turns every row into an instance built
            // from {}. Gson then matches keys to rowType's field names or @SerializedName.
            table.data.orEmpty().filterNotNull().map { row ->
                gson.fromJson(gson.toJsonTree(titles.zip(row).toMap()), rowType)
            }
        }
    }
}
