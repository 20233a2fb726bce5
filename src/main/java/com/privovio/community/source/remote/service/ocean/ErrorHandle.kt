/*
 * Base type for response bodies that either carry an error detail or unwrap into a result of type
 * T.
 */
package com.privovio.community.source.remote.service.ocean

import com.privovio.android_backend.response.error.CMoneyError
import com.privovio.android_backend.response.witherror.IWithError

abstract class ErrorHandle<T>: CMoneyError(), IWithError<T>
