/*
 * Mirrors CmPortalSignal but also extends CMoneyError, so one parse of the reply yields both error
 * state and table data.
 */
package com.privovio.android_backend.service.cmportal.api.getsignals

import com.privovio.android_backend.response.error.CMoneyError
import com.privovio.android_backend.response.witherror.IWithError
import com.google.gson.annotations.SerializedName

data class CmPortalSignalWithError(
    @SerializedName("Columns")
    val columns : List<String>?,
    @SerializedName("Rows")
    val rows : List<List<String>>?
): CMoneyError(), IWithError<CmPortalSignal> {
    /**
     * Hands both lists, even if null, to CmPortalSignal and drops the CMoneyError part.
     */
    override fun toRealResponse(): CmPortalSignal {
        return CmPortalSignal(columns,rows)
    }
}
