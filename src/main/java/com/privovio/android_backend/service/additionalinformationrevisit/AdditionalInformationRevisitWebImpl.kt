package com.privovio.android_backend.service.additionalinformationrevisit

import com.privovio.android_backend.exception.EmptyBodyException
import com.privovio.android_backend.request.MemberApiParam
import com.privovio.android_backend.service.additionalinformationrevisit.api.getdatadifinition.DataDefinition
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException

/**
 * Every call switches to ioDispatcher, which defaults to Dispatchers.IO.
 */
class AdditionalInformationRevisitWebImpl(
    private val service: AdditionalInformationRevisitService,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : IAdditionalInformationRevisitWeb {

    /**
     * Retrieve all of members fill in the information.
     * @param apiParam [MemberApiParam] includes appId, guid and authToken.
     * @param dataType will be the request path.
     */
    override suspend fun getAll(
        apiParam: MemberApiParam,
        dataType: String
    ): Result<List<List<String>>> = withContext(ioDispatcher) {
        // runCatching turns the empty-body and HTTP exceptions into Result.failure instead of
        // throwing them to the caller.
        runCatching {
            val response = service.getAll(dataType, apiParam)
            if (response.isSuccessful) {
                val body = response.body() ?: throw EmptyBodyException()
                // Gson can leave null cells despite the non-null type. Each row keeps only its
                // non-null strings, and empty rows stay.
                return@runCatching body.map { it.filterNotNull() }
            } else {
                // A non-2xx status becomes an HttpException that keeps the Response, so callers
                // can read the code and error body.
                throw HttpException(response)
            }
        }
    }

    /**
     * Retrieve data definition.
     * @param apiParam [MemberApiParam] includes appId, guid and authToken.
     * @param dataType will be the request path.
     */
    override suspend fun getDataDefinition(
        apiParam: MemberApiParam,
        dataType: String
    ): Result<DataDefinition> = withContext(ioDispatcher) {
        runCatching {
            val response = service.getDataDefinition(dataType, apiParam)
            if (response.isSuccessful) {
                // A 2xx with no body, such as 204, fails with EmptyBodyException.
                val body = response.body() ?: throw EmptyBodyException()
                return@runCatching body
            } else {
                throw HttpException(response)
            }
        }
    }
}
