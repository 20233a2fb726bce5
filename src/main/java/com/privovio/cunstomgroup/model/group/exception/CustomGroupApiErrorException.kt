package com.privovio.cunstomgroup.model.group.exception

import com.privovio.cunstomgroup.model.group.CustomGroupApi
import com.privovio.cunstomgroup.model.group.CustomGroupProvider

/**
 * A failed custom group call: which action failed, whether the network or the server failed, and
 * the original error.
 */
class CustomGroupApiErrorException(
    val action: CustomGroupApi.API,
    val errorCode: CustomGroupProvider.ErrorCode,
    throwable: Throwable
) : Exception(action.name, throwable)
