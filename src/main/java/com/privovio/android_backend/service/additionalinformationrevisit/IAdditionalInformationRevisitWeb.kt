package com.privovio.android_backend.service.additionalinformationrevisit

import com.privovio.android_backend.request.MemberApiParam
import com.privovio.android_backend.service.additionalinformationrevisit.api.getdatadifinition.DataDefinition

/**
 * Common interface of the web api defined by this module.
 */
interface IAdditionalInformationRevisitWeb {

    /** Get all data by revisit type. [apiParam] represents the account info. [dataType] represents the type of revisit. */
    suspend fun getAll(
        apiParam: MemberApiParam,
        dataType: String
    ): Result<List<List<String>>>

    /** Get data set definition. [apiParam] represents the account info. [dataType] represents the type of revisit. */
    suspend fun getDataDefinition(
        apiParam: MemberApiParam,
        dataType: String
    ): Result<DataDefinition>
}
